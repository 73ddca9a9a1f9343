/*
 * Converts location requests between the in-memory request model and the v57 binary format.
 * encodeRequest fills a V57Request from a RequestModel by running the header, cell, wifi,
 * bluetooth, location, extra and device builders in turn. encodeMessage then serializes that body
 * with ByteWriter, encrypts it when the options ask for it, and wraps it in a RequestMessage.
 * decodeMessage reverses this: it decrypts if flagged, then parses the bytes with V57Request.read.
 * Failures are not thrown to the caller; they are recorded as a Status on the object returned.
 */
package com.autonavi.aps.protocol.aps.impl.v57.converter;

import com.autonavi.aps.protocol.aps.common.constant.Constant;
import com.autonavi.aps.protocol.aps.common.codec.ProtocolData;
import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.BluetoothEntry;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.CellEntry;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.CellLocation2;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.DeviceInfo;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.ExtraInfo;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.Header;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.LocationInfo;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.TrackPoint;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request.WifiEntry;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.extra.LocationExtra;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NeighbourCell;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo2;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType3;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType4;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType5;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.GsmNbCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiInfo2;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.request.model.input.RequestModel;
import com.autonavi.aps.protocol.aps.request.model.result.ResultModel;
import com.autonavi.aps.protocol.aps.impl.v57.vo.ProtocolVo;
import com.autonavi.aps.protocol.aps.common.buffer.ByteReader;
import com.autonavi.aps.protocol.aps.common.buffer.ByteWriter;
import com.autonavi.aps.protocol.aps.common.codec.ProtocolCodec;
import com.autonavi.aps.protocol.aps.common.codec.ProtocolMessage;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.common.util.CryptUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProtocolConverter extends ProtocolCodec {
    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first initialized, on the first
     * call here. The JVM runs that class initialization once, so every caller gets the same
     * converter.
     */
    public static ProtocolConverter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ProtocolConverter INSTANCE = new ProtocolConverter();
    }

    @Override
    public ProtocolMessage encode(ProtocolData data) {
        // The cast runs before encodeMessage's try block, so a ProtocolData of another type throws
        // ClassCastException here instead of being turned into a status.
        return encodeMessage((ProtocolVo) data);
    }

    @Override
    public ProtocolData decode(ProtocolMessage message) {
        // As in encode, the cast happens outside decodeMessage's try, so a non-RequestMessage
        // throws rather than yielding RES_DEC_ERROR.
        return decodeMessage((RequestMessage) message);
    }

    /**
     * Writes the nine scalar cell fields of an entry. It leaves location and flags untouched, so
     * callers must set flags themselves.
     */
    private void fillCellFields(CellEntry entry, int cid, int lac, long time, int signalStrength,
                                byte ta, int isTD, int nid, int bid, int sid) {
        // Integer.MAX_VALUE 表示无效值，按 0xFFFF 上传
        entry.cid = (cid == Integer.MAX_VALUE) ? 0xFFFF : cid;
        // Same sentinel rule as cid: lac Integer.MAX_VALUE (2147483647) becomes 0xFFFF (65535).
        // Every other value, including negatives, passes through unchanged.
        entry.lac = (lac == Integer.MAX_VALUE) ? 0xFFFF : lac;
        entry.time = time;
        entry.signalStrength = (signalStrength == Integer.MAX_VALUE) ? 0xFFFF : signalStrength;
        // time, ta, isTD, nid, bid and sid are copied verbatim, with no sentinel mapping.
        entry.ta = ta;

        entry.isTD = isTD;

        entry.nid = nid;
        entry.bid = bid;
        entry.sid = sid;
    }

    /**
     * Copies a serving cell into an entry: cid, ta and isTD, plus a fresh CellLocation2 holding
     * station, network and system ids and coordinates. Unlike fillCellFields, it applies no
     * MAX_VALUE mapping and does not set lac, time or signalStrength.
     */
    private void copyCellInfo(CellInfo2 cell, CellEntry entry) {
        entry.cid = cell.getCid();
        CellLocation2 location2 = new CellLocation2();
        location2.stationId = cell.getStationId();
        location2.networkId = cell.getNetworkId();
        location2.systemId = cell.getSystemId();
        location2.longitude = cell.getLongitude();
        location2.latitude = cell.getLatitude();
        // Replaces any location already on the entry.
        entry.location = location2;
        entry.ta = cell.getTa();
        entry.isTD = cell.getIsTD();
    }

    private void copyNeighbourInfo(NeighbourCell cell, CellEntry entry) {
        // A neighbour cell carries no nid/bid/sid here, so all three are written as 0.
        fillCellFields(entry, cell.getCid(), cell.getLac(), cell.getTime(), cell.getSignalStrength(), cell.getTa(), cell.getIsTD(), 0, 0, 0);
    }

    /**
     * Strings imei, imsi and androidId are copied only when CodecUtil.isNotEmpty passes. Otherwise
     * the field keeps DeviceInfo's default. The other fields are copied as given.
     */
    private DeviceInfo buildDeviceInfo(RequestModel model) {
        DeviceInfo info = new DeviceInfo();
        info.osType = model.getOsType();
        info.osVersion = model.getOsVersion();
        info.model = model.getModel();
        if (CodecUtil.isNotEmpty(model.getImei())) {
            info.imei = model.getImei();
        }
        if (CodecUtil.isNotEmpty(model.getImsi())) {
            info.imsi = model.getImsi();
        }
        if (model.getMac() != null) {
            // The MAC is sent as its toString form, and only when the model has one.
            info.mac = model.getMac().toString();
        }
        info.brand = model.getBrand();
        info.manufacturer = model.getManufacturer();
        info.screenWidth = model.getScreenWidth();
        info.screenHeight = model.getScreenHeight();
        info.simState = model.getSimState();
        if (CodecUtil.isNotEmpty(model.getAndroidId())) {
            info.androidId = model.getAndroidId();
        }
        info.appKey = model.getAppKey();
        return info;
    }

    /**
     * Assembles the location block. Optional enums become their codes only when present. History
     * cells are mapped by type, track points are scaled from degrees to millionths of a degree,
     * and history contexts are copied without scaling.
     */
    private LocationInfo buildLocationInfo(RequestModel model) {
        LocationInfo info = new LocationInfo();
        if (model.getLocationMode() != null) {
            info.locationMode = model.getLocationMode().getCode();
        }
        if (model.getTriggerType() != null) {
            info.triggerType = model.getTriggerType().getCode();
        }
        if (model.getContext() != null) {
            info.context = model.getContext();
        }

        ArrayList<HistoryCells.Cell> historyCells = model.getHistoryCells();
        // An empty history list still yields an empty, non-null historyCells list. Track points
        // and contexts below are skipped entirely when empty.
        if (model.getHistoryCells() != null) {
            ArrayList<CellEntry> cells = new ArrayList<>();
            for (HistoryCells.Cell item : historyCells) {
                CellEntry entry = new CellEntry();
                // 按历史小区类型填充
                switch (item.getType()) {
                    // Types outside 1..5 match no case. Such an entry is still added with all
                    // default fields, including flags.
                    case 1:
                        HistoryCells.SignalCell historyCell1 = (HistoryCells.SignalCell) item;
                        entry.time = historyCell1.getTime();
                        // The first packFlags argument is the history cell's own type, the second
                        // is 0, and the third is 1 only for the registered cell. Types 1, 3, 4 and
                        // 5 carry time, isTD and signal strength.
                        entry.flags = CodecUtil.packFlags((byte)1, (byte)0, (byte) (historyCell1.isRegistered()? 1:0));

                        entry.isTD = historyCell1.getIsTD();
                        entry.signalStrength = historyCell1.getSignalStrength();
                        break;
                    case 2:
                        // Type 2 carries location ids instead of time and signal. Its
                        // CellLocation2 holds only system, network and station ids, with no
                        // coordinates.
                        HistoryCells.LocatedCell historyCell2 = (HistoryCells.LocatedCell) item;
                        entry.isTD = historyCell2.getIsTD();
                        entry.flags = CodecUtil.packFlags((byte)2, (byte)0, (byte) (historyCell2.isRegistered()? 1:0));

                        CellLocation2 cellLocation = new CellLocation2();
                        cellLocation.systemId = historyCell2.getSystemId();
                        cellLocation.networkId = historyCell2.getNetworkId();
                        cellLocation.stationId = historyCell2.getStationId();
                        entry.location = cellLocation;
                        break;
                    case 3:
                        HistoryCells.SignalCellType3 historyCell3 = (HistoryCells.SignalCellType3) item;
                        entry.time = historyCell3.getTime();
                        entry.flags = CodecUtil.packFlags((byte)3, (byte)0, (byte) (historyCell3.isRegistered()? 1:0));

                        entry.isTD = historyCell3.getIsTD();

                        entry.signalStrength = historyCell3.getSignalStrength();
                        break;
                    case 4:
                        HistoryCells.SignalCellType4 historyCell4 = (HistoryCells.SignalCellType4) item;
                        entry.time = historyCell4.getTime();
                        entry.flags = CodecUtil.packFlags((byte)4, (byte)0, (byte) (historyCell4.isRegistered()? 1:0));

                        entry.isTD = historyCell4.getIsTD();

                        entry.signalStrength = historyCell4.getSignalStrength();
                        break;
                    case 5:
                        HistoryCells.SignalCellType5 historyCell5 = (HistoryCells.SignalCellType5) item;
                        entry.time = historyCell5.getTime();
                        entry.flags = CodecUtil.packFlags((byte)5, (byte)0, (byte) (historyCell5.isRegistered()? 1:0));

                        entry.isTD = historyCell5.getIsTD();

                        entry.signalStrength = historyCell5.getSignalStrength();
                        break;
                }
                // Added even when the switch matched no case, so the output has one entry per
                // input item.
                cells.add(entry);
            }
            info.historyCells = cells;
        }

        ArrayList<TrackPoints.Point> trackPoints = model.getTrackPoints();
        // When the list is null or empty, info.trackPoints keeps LocationInfo's default.
        if (trackPoints != null && trackPoints.size() > 0) {
            ArrayList<TrackPoint> points = new ArrayList<>();
            for (TrackPoints.Point item : trackPoints) {
                TrackPoint point = new TrackPoint();
                // Scales degrees to integer millionths. For example, 39.9087654 becomes
                // 39908765.4, which Math.round makes 39908765. Coordinates within ±180 fit in an
                // int, since 180e6 is below 2^31.
                point.latitude = (int) Math.round(item.getLatitude() * 1e6);
                point.longitude = (int) Math.round(item.getLongitude() * 1e6);
                point.accuracy = item.getAccuracy();
                // byteValue keeps only the low 8 bits of the source code. A null source throws
                // NullPointerException, which fails the whole request with REQ_ENC_ERROR.
                point.source = item.getSource().getCode().byteValue();
                point.time = item.getTime();
                points.add(point);
            }
            info.trackPoints = points;
        }

        ArrayList<HisLocCtxs.Context> hisLocCtxs = model.getHistoryContexts();
        if (hisLocCtxs != null && hisLocCtxs.size() > 0) {
            ArrayList<TrackPoint> contextPoints = new ArrayList<>();
            for (HisLocCtxs.Context ctx : hisLocCtxs) {
                TrackPoint point = new TrackPoint();
                // Context coordinates are copied as given, without the 1e6 scaling applied to
                // track points above.
                point.latitude = ctx.getLatitude();
                point.longitude = ctx.getLongitude();
                point.accuracy = ctx.getAccuracy();
                // The source goes through HisLocCtxs.Context.toSourceCode, not
                // getCode().byteValue() as track points do.
                point.source = HisLocCtxs.Context.toSourceCode(ctx.getSource());
                point.time = ctx.getTime();
                contextPoints.add(point);
            }
            info.historyContexts = contextPoints;
        }

        return info;
    }

    /**
     * Builds the wifi list with the connected access point first, when there is one, followed by
     * the neighbours in model order. An empty list is returned when neither exists.
     */
    private List<WifiEntry> buildWifiList(RequestModel model) {
        List<WifiEntry> wifiList = new ArrayList<>();

        WifiInfo2 wifiInfo2 = model.getConnectedWifi();
        if (wifiInfo2 != null) {
            WifiEntry wifiEntry = new WifiEntry();
            // A connected wifi without a MAC throws NullPointerException here, which fails the
            // whole request.
            wifiEntry.mac = CodecUtil.encodeMac(wifiInfo2.getMac().getAddress());
            wifiEntry.rssi = wifiInfo2.getRssi();
            String ssid = wifiInfo2.getSsid();
            if (CodecUtil.isNotEmpty(ssid)) {
                wifiEntry.ssid = ssid;
            }
            wifiEntry.frequency = wifiInfo2.getFrequency();
            // Packs the active bit, then 1, then the connection state. Neighbour entries below get
            // flags 0, which is how the two kinds differ on the wire.
            wifiEntry.flags = CodecUtil.packFlags(wifiInfo2.isActive() ? (byte) 1 : (byte) 0, (byte) 1, wifiInfo2.getState());
            wifiList.add(wifiEntry);
        }

        ArrayList<NbWifis.Wifi> nbWifis = model.getNeighbourWifis();
        if (nbWifis != null && nbWifis.size() > 0) {
            for (NbWifis.Wifi nbWifi : nbWifis) {
                WifiEntry entry = new WifiEntry();
                entry.mac = CodecUtil.encodeMac(nbWifi.getMac().getAddress());
                entry.rssi = nbWifi.getRssi();
                String ssid = nbWifi.getSsid();
                if (CodecUtil.isNotEmpty(ssid)) {
                    entry.ssid = ssid;
                }
                entry.frequency = nbWifi.getFrequency();
                // Only neighbour entries carry an age. The connected entry keeps the WifiEntry
                // default.
                entry.age = nbWifi.getAge();
                entry.flags = 0;
                wifiList.add(entry);
            }
        }

        return wifiList;
    }

    /**
     * Builds the cell list in a fixed order: the serving cell, the single neighbour cell, the GSM
     * neighbour list, then the new-API cells. The middle packFlags argument is 0 for the legacy
     * sources and 1 for new-API cells.
     */
    private List<CellEntry> buildCellList(RequestModel model) {
        List<CellEntry> cellList = new ArrayList<>();

        CellInfo2 cellInfo2 = model.getCellInfo();
        if (cellInfo2 != null) {
            CellEntry entry = new CellEntry();
            copyCellInfo(cellInfo2, entry);

            // The third argument is 1 for the serving cell and for the single neighbour cell
            // below, but 0 for GSM neighbours.
            entry.flags = CodecUtil.packFlags(cellInfo2.getCellType(), (byte) 0, (byte) 1);
            cellList.add(entry);
        }

        NeighbourCell neighbourCell = model.getNeighbourCell();
        if (neighbourCell != null) {
            CellEntry entry = new CellEntry();
            copyNeighbourInfo(neighbourCell, entry);

            entry.flags = CodecUtil.packFlags(neighbourCell.getCellType(), (byte) 0, (byte) 1);
            cellList.add(entry);
        }

        ArrayList<GsmNbCells.NbCell> nbCells = model.getGsmNbCells();
        if (nbCells != null && nbCells.size() > 0) {
            for (GsmNbCells.NbCell nbCell : nbCells) {
                CellEntry entry = new CellEntry();
                // GSM neighbour entries carry only time, signal strength, ta and isTD. cid, lac
                // and location keep their defaults.
                entry.time = nbCell.getTime();
                entry.signalStrength = nbCell.getSignalStrength();
                entry.ta = nbCell.getTa();
                entry.isTD = nbCell.getIsTD();
                entry.flags = CodecUtil.packFlags(nbCell.getCellType(), (byte) 0, (byte) 0);
                cellList.add(entry);
            }
        }

        // 新接口小区按小区类型分别转换
        ArrayList<NewApiCells.ApiCellBase> apiCells = model.getNewApiCells();
        if (apiCells != null && apiCells.size() > 0) {
            for (NewApiCells.ApiCellBase apiCell : apiCells) {
                CellEntry entry = new CellEntry();
                // Type 1 works through copyCellInfo, so ApiCellGsm must be a CellInfo2. bid and
                // sid are then filled from stationId and systemId. A cell whose declared type does
                // not match its class throws ClassCastException and fails the whole request.
                if (1 == apiCell.getCellType()) {
                    NewApiCells.ApiCellGsm cell = (NewApiCells.ApiCellGsm) apiCell;
                    copyCellInfo(cell, entry);
                    entry.nid = cell.getNid();
                    entry.bid = cell.getStationId();
                    entry.sid = cell.getSystemId();
                } else if (2 == apiCell.getCellType()) {
                    // Type 2 is handled like a legacy neighbour cell: lac, time and signal are
                    // set, and nid/bid/sid are zeroed.
                    copyNeighbourInfo((NewApiCells.ApiCellSecond) apiCell, entry);
                } else if (3 == apiCell.getCellType()) {
                    ApiCellType3 cell = (NewApiCells.ApiCellThree) apiCell;
                    fillCellFields(entry,
                            cell.getCid(),
                            cell.getLac(),
                            cell.getTime(),
                            cell.getSignalStrength(),
                            cell.getTa(),
                            cell.getIsTD(),
                            cell.getNid(),
                            cell.getBid(),
                            cell.getSid());
                } else if (4 == apiCell.getCellType()) {
                    // Types 3, 4 and 5 differ only in the class they are cast to. All go through
                    // fillCellFields with the MAX_VALUE-to-0xFFFF mapping.
                    ApiCellType4 cell = (NewApiCells.ApiCellFour) apiCell;
                    fillCellFields(entry,
                            cell.getCid(),
                            cell.getLac(),
                            cell.getTime(),
                            cell.getSignalStrength(),
                            cell.getTa(),
                            cell.getIsTD(),
                            cell.getNid(),
                            cell.getBid(),
                            cell.getSid());
                } else if (5 == apiCell.getCellType()) {
                    ApiCellType5 cell = (NewApiCells.ApiCellFive) apiCell;
                    fillCellFields(entry,
                            cell.getCid(),
                            cell.getLac(),
                            cell.getTime(),
                            cell.getSignalStrength(),
                            cell.getTa(),
                            cell.getIsTD(),
                            cell.getNid(),
                            cell.getBid(),
                            cell.getSid());
                }
                // Runs for every new-API cell, including types outside 1..5, whose entries
                // otherwise keep default fields. The third argument is 1 only for a registered
                // cell.
                byte flags;
                if (apiCell.isRegistered()) {
                    flags = CodecUtil.packFlags(apiCell.getCellType(), (byte) 1, (byte) 1);
                } else {
                    flags = CodecUtil.packFlags(apiCell.getCellType(), (byte) 1, (byte) 0);
                }
                entry.flags = flags;
                cellList.add(entry);
            }
        }

        return cellList;
    }

    /**
     * UnsupportedEncodingException is declared because of the getBytes(String) call.
     * encodeRequest's catch turns it into REQ_ENC_ERROR.
     */
    private List<BluetoothEntry> buildBluetoothList(RequestModel model)
            throws UnsupportedEncodingException {
        ArrayList<Bluetooths.Device> bluetooths = model.getBluetooths();

        List<BluetoothEntry> btList = new ArrayList<>();

        if (bluetooths != null && bluetooths.size() > 0) {
            for (Bluetooths.Device bt : bluetooths) {
                BluetoothEntry btEntry = new BluetoothEntry();
                // The MAC comes from toString here, whereas wifi entries use getAddress().
                btEntry.mac = CodecUtil.encodeMac(bt.getMac().toString());
                if (CodecUtil.isNotEmpty(bt.getName())) {
                    // The name is sent as UTF-8 bytes. "ab" gives 2 bytes, while each CJK
                    // character gives 3.
                    btEntry.name = bt.getName().getBytes("UTF-8");
                }
                btEntry.rssi = bt.getRssi();
                btEntry.major = bt.getMajor();
                btEntry.minor = bt.getMinor();
                btEntry.txPower = bt.getTxPower();
                btEntry.coordType = bt.getCoordType();
                if (CodecUtil.isNotEmpty(bt.getUuid())) {
                    btEntry.uuid = bt.getUuid();
                }
                btEntry.longitude = bt.getLongitude();
                btEntry.latitude = bt.getLatitude();
                btEntry.accuracy = bt.getAccuracy();
                btEntry.time = bt.getTime();
                btList.add(btEntry);
            }
        }

        return btList;
    }

    /**
     * requestType, netType and errorFlag are dereferenced without null checks, so a missing one
     * fails the request. coordType and sessionId are optional and keep Header defaults when
     * absent.
     */
    private Header buildHeader(RequestModel model) {
        Header header = new Header();

        header.requestType = model.getRequestType().toByte();
        header.netType = model.getNetType().toByte();
        header.errorFlag = model.getErrorFlag().toByte();
        header.appVersion = model.getAppVersion();
        header.sdkVersion = model.getSdkVersion();
        header.requestTime = model.getRequestTime();
        header.productId = model.getProductId();
        // Same micro-degree scaling as track points. For example, 116.397128 becomes 116397128.
        header.latitude = (int) Math.round(model.getLatitude() * 1e6);
        header.longitude = (int) Math.round(model.getLongitude() * 1e6);
        header.accuracy = model.getAccuracy();
        header.altitude = model.getAltitude();
        header.speed = model.getSpeed();
        header.bearing = model.getBearing();
        if (model.getCoordType() != null) {
            header.coordType = model.getCoordType().getCode();
        }
        if (CodecUtil.isNotEmpty(model.getSessionId())) {
            header.sessionId = model.getSessionId();
        }
        return header;
    }

    /**
     * 解码组包为请求对象
     */
    public ProtocolVo decodeMessage(RequestMessage req) {
        // Header and params are copied before the body is touched, so even a failed decode returns
        // them alongside the error status.
        ProtocolVo vo = new ProtocolVo();
        vo.setOptions(req.getHeader());
        vo.setProperties(req.getParams());

        try {
            byte[] body = req.getBody();
            // A decryption failure returns immediately with RES_DEC_ERROR and no body set.
            if (req.getHeader().isEncrypted()) {
                // 解密
                try {
                    body = CryptUtil.decrypt(body);
                } catch (Exception ex) {
                    // 解密出错按解码失败处理
                    vo.setStatus(Status.RES_DEC_ERROR);
                    return vo;
                }
            }
            // Parses the whole body from offset 0. A null body throws at body.length and is caught
            // below as RES_DEC_ERROR.
            ByteReader reader = ByteReader.wrap(body, 0, body.length);
            V57Request v57Request = new V57Request();
            // Any exception thrown while reading leaves the body unset and the status
            // RES_DEC_ERROR.
            vo.setBody(v57Request.read(reader));
        } catch (Exception ex) {
            vo.setStatus(Status.RES_DEC_ERROR);
        }
        return vo;
    }

    @Override
    public ResultModel encode(RequestModel request) {
        // This compiles only because ProtocolVo is assignable to ResultModel, so the request's
        // encoded body is returned directly as the result.
        return encodeRequest(request);
    }

    /**
     * 编码封装请求
     */
    public RequestMessage encodeMessage(ProtocolVo vo) {
        // Header and params are copied before serialization, so a failed encode still returns them
        // with RES_ENC_ERROR.
        RequestMessage req = new RequestMessage();
        req.setHeader(vo.getOptions());
        req.setParams(vo.getProperties());
        try {
            ByteWriter w = new ByteWriter();
            // A null body throws NullPointerException here, which ends up as RES_ENC_ERROR.
            vo.getBody().write(w);
            byte[] data = w.toByteArray();
            if (vo.getOptions().isEncrypted()) {
                try {
                    // 加密
                    data = CryptUtil.encrypt(data);
                } catch (Exception ex) {
                    // Rethrowing sends control to the outer catch, so an encryption failure also
                    // yields RES_ENC_ERROR with no body.
                    throw new Constant.EncryptException();
                }
            }
            // The body is set only after serialization and any encryption have both succeeded.
            req.setBody(data);
        } catch (Exception ex) {
            req.setStatus(Status.RES_ENC_ERROR);
        }
        return req;
    }

    /**
     * 通过请求对象组织编码协议对象
     */
    public ProtocolVo encodeRequest(RequestModel request) {
        ProtocolVo vo = new ProtocolVo();
        try {
            // Options and properties are set inside the try, so a failure here also reports
            // REQ_ENC_ERROR.
            vo.setOptions(request.getOptions());
            vo.setProperties(request.getProperties());

            // Each builder below may throw. Because setBody is the last step, any failure leaves
            // the returned vo with REQ_ENC_ERROR and no body.
            V57Request v57Request = new V57Request();

            /* 通用参数 */
            v57Request.header = buildHeader(request);

            /* 基站信息 */
            List<CellEntry> cellList = buildCellList(request);
            // Cells and wifis are appended to the lists V57Request already holds, while bluetooths
            // below replace that list outright.
            v57Request.cells.addAll(cellList);

            /* wifi信息 */
            List<WifiEntry> wifiList = buildWifiList(request);
            v57Request.wifis.addAll(wifiList);

            /* bluetooth信息 */
            List<BluetoothEntry> btList = buildBluetoothList(request);
            v57Request.bluetooths = btList;

            /* location信息 */
            v57Request.location = buildLocationInfo(request);

            /* Extra信息 */
            ExtraInfo extra = new ExtraInfo();

            // An ExtraInfo is always attached. Without a LocationExtra, its type, version, count
            // and data keep their defaults.
            LocationExtra locationExtra = request.getLocationExtra();
            if (locationExtra != null) {
                extra.type = locationExtra.getType();
                extra.version = locationExtra.getVersion();
                extra.count = locationExtra.getCount();
                extra.data = locationExtra.getData();
            }

            v57Request.extra = extra;

            /* device */
            v57Request.device = buildDeviceInfo(request);

            /* opt fields */
            if(request.getOptionalData() != null && request.getOptionalData().length != 0){
                // A null or zero-length array leaves optionalData at V57Request's default.
                v57Request.optionalData = request.getOptionalData();
            }

            // Reached only when every builder has succeeded.
            vo.setBody(v57Request);

        } catch (Exception ex) {
            // One status covers every builder failure, with no indication of which section failed.
            vo.setStatus(Status.REQ_ENC_ERROR);
        }
        return vo;
    }

}
