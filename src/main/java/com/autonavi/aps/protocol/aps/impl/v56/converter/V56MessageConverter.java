/*
 * Turns a RequestModel into a V56Payload whose body is a V56Request, and moves V56Request objects
 * to and from the bytes of a RequestMessage. convert calls convertRequest, which runs the private
 * build helpers. They fill the header, cells, wifis, bluetooths, history, extra and baseInfo
 * sections, then attach any raw bytes. encode writes the request to bytes and encrypts them when
 * the header asks for it. decode does the reverse: it decrypts when needed, then reads a
 * V56Request. Failures in these steps become a Status on the returned object instead of a thrown
 * exception. The converter has no instance fields, and each call builds fresh objects, so callers
 * share no state through it.
 */
package com.autonavi.aps.protocol.aps.impl.v56.converter;

import com.autonavi.aps.protocol.aps.common.constant.Constant;
import com.autonavi.aps.protocol.aps.common.codec.ProtocolCodec;
import com.autonavi.aps.protocol.aps.common.codec.ProtocolData;
import com.autonavi.aps.protocol.aps.common.codec.ProtocolMessage;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.common.util.CryptUtil;
import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.common.buffer.ByteReader;
import com.autonavi.aps.protocol.aps.impl.v56.codec.V56Request;
import com.autonavi.aps.protocol.aps.common.buffer.ByteWriter;
import com.autonavi.aps.protocol.aps.impl.v56.vo.V56Payload;
import com.autonavi.aps.protocol.aps.request.model.request.RequestModel;
import com.autonavi.aps.protocol.aps.request.model.result.ResultModel;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.extra.LocationExtra;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType3;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType4;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType5;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.GsmNbCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NeighbourCell;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiInfo2;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class V56MessageConverter extends ProtocolCodec {
    // Integer.MAX_VALUE marks an unknown value and is sent as 0xFFFF
    private void fillCellEntry(V56Request.Cell cell, int lac, int sid, long cellId,
                                int bid, byte type, int signal, int ta, int psc, int pci) {
        // Only lac, sid and bid get the sentinel mapping: lac = Integer.MAX_VALUE becomes 65535,
        // while lac = 4660 stays 4660. cellId, type, signal, ta, psc and pci are copied unchanged.
        cell.lac = (lac != Integer.MAX_VALUE) ? lac : 0xFFFF;
        cell.sid = (sid != Integer.MAX_VALUE) ? sid : 0xFFFF;
        cell.cellId = cellId;
        cell.bid = (bid != Integer.MAX_VALUE) ? bid : 0xFFFF;
        cell.type = type;
        cell.signal = signal;
        cell.ta = ta;
        cell.psc = psc;
        cell.pci = pci;
    }

    /**
     * Both the serving cell and type-1 API cells use this mapping. cell.lac comes from getLac,
     * while the nested identity's lac comes from getTac. cellId and bid are not set here, so they
     * keep their defaults.
     */
    private void fillServingCell(CellInfo2 cellInfo2, V56Request.Cell cell) {
        cell.lac = cellInfo2.getLac();

        V56Request.CellIdentity cellIdentity = new V56Request.CellIdentity();
        cellIdentity.mcc = cellInfo2.getMcc();
        cellIdentity.mnc = cellInfo2.getMnc();
        cellIdentity.lac = cellInfo2.getTac();
        cellIdentity.cid = cellInfo2.getCid();
        cellIdentity.signal = cellInfo2.getSignal();

        cell.identity = cellIdentity;
        cell.type = cellInfo2.getRadioType();
        cell.signal = cellInfo2.getSignalStrength();
    }

    /**
     * Neighbour cells carry no timing or code values, so ta, psc and pci are passed as 0. lac, sid
     * and bid still go through the unknown-value mapping in fillCellEntry.
     */
    private void fillNeighbourCell(NeighbourCell neighbourCell, V56Request.Cell cell) {
        fillCellEntry(cell, neighbourCell.getLac(), neighbourCell.getSid(),
                neighbourCell.getCellId(), neighbourCell.getBid(),
                neighbourCell.getType(), neighbourCell.getSignal(), 0, 0, 0);
    }

    /**
     * The JVM initialises this holder class lazily and thread-safely the first time getInstance
     * reads the field, so one shared converter exists.
     */
    private static class InstanceHolder {
        private static final V56MessageConverter instance = new V56MessageConverter();
    }

    public static V56MessageConverter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Copies device and session fields into BaseInfo. Scalar fields are copied as they are. String
     * fields are guarded, so empty input leaves the BaseInfo default in place.
     */
    private V56Request.BaseInfo buildBaseInfo(RequestModel model) {
        V56Request.BaseInfo baseInfo = new V56Request.BaseInfo();
        baseInfo.apiVersion = model.getApiVersion();
        baseInfo.productId = model.getProductId();
        baseInfo.sequence = model.getSequence();

        // imei, imsi and osVersion are set only when CodecUtil.isNotEmpty accepts them. Otherwise
        // the field keeps its default value.
        if (CodecUtil.isNotEmpty(model.getImei())) {
            baseInfo.imei = model.getImei();
        }

        if (CodecUtil.isNotEmpty(model.getImsi())) {
            baseInfo.imsi = model.getImsi();
        }

        if (model.getExtraInfo() != null) {
            // extraInfo is sent as its toString() form and is skipped when absent.
            baseInfo.extraInfo = model.getExtraInfo().toString();
        }

        baseInfo.timestamp = model.getTimestamp();
        baseInfo.timeZone = model.getTimeZone();
        baseInfo.locale = model.getLocale();
        baseInfo.language = model.getLanguage();

        baseInfo.osType = model.getOsType();

        if (CodecUtil.isNotEmpty(model.getOsVersion())) {
            baseInfo.osVersion = model.getOsVersion();
        }

        baseInfo.sessionId = model.getSessionId();

        return baseInfo;
    }

    /**
     * Builds the History section. Each part is filled only when the model supplies it, and the
     * rest keep History's defaults. The cells list is assigned whenever the model's list is
     * non-null, even if it is empty. trackPoints and hisLocs are assigned only when they have at
     * least one entry.
     */
    private V56Request.History buildHistoryInfo(RequestModel model) {
        V56Request.History history = new V56Request.History();

        if (model.getHistoryHeader() != null) {
            history.mode = model.getHistoryHeader().getMode();
        }

        if(model.getHistorySource()!= null) {
            history.source = model.getHistorySource().getSource();
        }

        if(model.getHistoryCount() != null){
            history.count = model.getHistoryCount();
        }

        ArrayList<HistoryCells.HistoryCellBase> cells = model.getHistoryCells();
        if(model.getHistoryCells() != null){
            ArrayList<V56Request.Cell> cellsList = new ArrayList<>();
            for(HistoryCells.HistoryCellBase c : cells){
                V56Request.Cell cell = new V56Request.Cell();

                // The type code picks the subclass to cast to. If the code and the object's class
                // disagree, a ClassCastException reaches convertRequest's catch and the whole
                // conversion gets REQ_ENC_ERROR. A code outside 1..5 still adds a cell, with
                // default fields and no flags set.
                switch(c.getCellType()){
                    case 1:
                        HistoryCells.HistoryGsmCell cgsm = (HistoryCells.HistoryGsmCell)c;
                        cell.cellId = cgsm.getCellId();
                        cell.signal = cgsm.getSignal();
                        cell.bid = cgsm.getBid();
                        byte registered = cgsm.isRegistered() ? (byte)1 : 0;
                        // Flags hold the cell type, 0 and the registered bit. For example, a
                        // registered GSM cell gives packFlags(1, 0, 1).
                        cell.flags = CodecUtil.packFlags((byte)1, (byte)0, registered);
                        break;
                    case 2:
                        // The WCDMA case fills an identity with mcc, mnc and lac instead of cellId
                        // and bid. Those two stay at their defaults.
                        HistoryCells.HistoryWcdmaCell cwcdma = (HistoryCells.HistoryWcdmaCell)c;
                        cell.signal = cwcdma.getSignal();
                        cell.flags = CodecUtil.packFlags((byte)2, (byte)0, cwcdma.isRegistered()? (byte)1 : 0);
                        V56Request.CellIdentity cellIdentity = new V56Request.CellIdentity();
                        cellIdentity.mcc = cwcdma.getMcc();
                        cellIdentity.mnc = cwcdma.getMnc();
                        cellIdentity.lac = cwcdma.getLac();
                        cell.identity = cellIdentity;
                        break;
                    case 3:
                        HistoryCells.HistoryCdmaCell ccdma = (HistoryCells.HistoryCdmaCell)c;
                        cell.cellId = ccdma.getCellId();
                        cell.signal = ccdma.getSignal();
                        cell.bid = ccdma.getBid();
                        registered = ccdma.isRegistered()? (byte)1 : 0;
                        cell.flags = CodecUtil.packFlags((byte)3, (byte)0, registered);
                        break;
                    case 4:
                        HistoryCells.HistoryGsm2Cell c2gsm = (HistoryCells.HistoryGsm2Cell)c;
                        cell.cellId = c2gsm.getCellId();
                        cell.signal = c2gsm.getSignal();
                        cell.bid = c2gsm.getBid();
                        registered = c2gsm.isRegistered()? (byte)1 : 0;
                        cell.flags = CodecUtil.packFlags((byte)4, (byte)0, registered);
                        break;
                    case 5:
                        HistoryCells.HistoryLteCell clte = (HistoryCells.HistoryLteCell)c;
                        cell.cellId = clte.getCellId();
                        cell.signal = clte.getSignal();
                        cell.bid = clte.getBid();
                        registered = clte.isRegistered()? (byte)1 : 0;
                        cell.flags = CodecUtil.packFlags((byte)5, (byte)0, registered);
                        break;
                }
                cellsList.add(cell);
            }
            // The list keeps the input order, one output cell for every input cell.
            history.cells = cellsList;
        }

        // fill trackPoints
        ArrayList<TrackPoints.TrackPointItem> trackPoints = model.getTrackPoints();
        if (trackPoints != null && trackPoints.size() > 0) {
            ArrayList<V56Request.TrackPoint> trackPointsList = new ArrayList<>();
            for (TrackPoints.TrackPointItem t : trackPoints) {
                V56Request.TrackPoint trackPoint = new V56Request.TrackPoint();
                // Degrees are scaled to micro-degrees and rounded, then narrowed from long to int.
                // For example, 116.397128 becomes 116397128 and -33.5 becomes -33500000. A null
                // source type in the item throws here and fails the whole conversion.
                trackPoint.longitude = (int) Math.round(t.getLongitude() * 1E6);
                trackPoint.latitude = (int) Math.round(t.getLatitude() * 1E6);
                trackPoint.timestamp = t.getTimestamp();
                trackPoint.source = t.getSourceType().getCode().byteValue();
                trackPoint.accuracy = t.getAccuracy();
                trackPointsList.add(trackPoint);
            }
            history.trackPoints = trackPointsList;
        }

        // fill hisLocCtxs
        ArrayList<HisLocCtxs.HisLocContext> hisLocContexts = model.getHisLocContexts();
        if (hisLocContexts != null && hisLocContexts.size() > 0) {
            ArrayList<V56Request.TrackPoint> hisLocPoints = new ArrayList<>();
            for (HisLocCtxs.HisLocContext t : hisLocContexts) {
                V56Request.TrackPoint trackPoint = new V56Request.TrackPoint();
                // History-context coordinates are copied as they are, with no 1E6 scaling applied
                // here, unlike the track points above.
                trackPoint.longitude = t.getLongitude();
                trackPoint.latitude = t.getLatitude();
                trackPoint.timestamp = t.getTimestamp();
                // The source code is mapped through HisLocContext.sourceOf rather than through an
                // enum's getCode.
                trackPoint.source = HisLocCtxs.HisLocContext.sourceOf(t.getSourceCode());
                trackPoint.accuracy = t.getAccuracy();
                hisLocPoints.add(trackPoint);
            }
            history.hisLocs = hisLocPoints;
        }

        return history;
    }

    /**
     * Puts the serving Wi-Fi first, when present, followed by every neighbour in input order. The
     * returned list is never null, but it may be empty.
     */
    private List<V56Request.Wifi> buildWifiList(RequestModel model) {
        List<V56Request.Wifi> wifis = new ArrayList<>();

        /**
         * fill serving wifi
         */
        WifiInfo2 wifiInfo2 = model.getWifiInfo();
        if (wifiInfo2 != null) {
            V56Request.Wifi serving = new V56Request.Wifi();
            // A Wi-Fi entry with a null MAC throws here. The exception ends the conversion with
            // REQ_ENC_ERROR.
            serving.mac = CodecUtil.encodeMac(wifiInfo2.getMac().getValue());
            serving.rssi = wifiInfo2.getRssi();

            String ssid = wifiInfo2.getSsid();
            if (CodecUtil.isNotEmpty(ssid)) {
                serving.ssid = ssid;
            }

            serving.channel = wifiInfo2.getChannel();
            // The serving entry packs the connected bit, a fixed 1 and the security type.
            // Neighbour entries use flags 0 instead.
            serving.flags = CodecUtil.packFlags(
                    wifiInfo2.isConnected() ? (byte) 1 : 0,
                    (byte) 1,
                    wifiInfo2.getSecurityType());

            wifis.add(serving);
        }

        /**
         * neighbour wifi
         */
        ArrayList<NbWifis.NeighbourWifi> neighbourWifis = model.getNbWifis();
        if (neighbourWifis != null && neighbourWifis.size() > 0) {
            for (NbWifis.NeighbourWifi n : neighbourWifis) {
                V56Request.Wifi nb = new V56Request.Wifi();
                nb.mac = CodecUtil.encodeMac(n.getMac().getValue());
                nb.rssi = n.getRssi();

                String ssid = n.getSsid();
                if (CodecUtil.isNotEmpty(ssid)) {
                    nb.ssid = ssid;
                }

                nb.channel = n.getChannel();
                // Only neighbour entries carry an age value. The serving entry leaves age at its
                // default.
                nb.age = n.getAge();
                nb.flags = 0;
                wifis.add(nb);
            }
        }

        return wifis;
    }

    /**
     * Builds cells in a fixed order: the serving cell, then the single neighbour cell, then the
     * GSM neighbours, then the API cells. Each group uses its own flag layout. Serving and
     * neighbour cells get (cellType, 0, 1). GSM neighbours get (flag, 0, 0). API cells get
     * (cellType, 1, registered).
     */
    private List<V56Request.Cell> buildCellList(RequestModel model) {
        List<V56Request.Cell> cells = new ArrayList<>();

        // fill serving cell
        CellInfo2 servingCellInfo2 = model.getServingCell();
        if (servingCellInfo2 != null) {
            V56Request.Cell serving = new V56Request.Cell();
            fillServingCell(servingCellInfo2, serving);
            serving.flags = CodecUtil.packFlags(servingCellInfo2.getCellType(), (byte)0, (byte)1);

            cells.add(serving);
        }

        // fill neighbour cell
        NeighbourCell neighbourCellInfo = model.getNeighbourCell();
        if ( neighbourCellInfo != null) {
            V56Request.Cell neighbourCell = new V56Request.Cell();
            fillNeighbourCell(neighbourCellInfo, neighbourCell);
            neighbourCell.flags = CodecUtil.packFlags(neighbourCellInfo.getCellType(), (byte)0, (byte)1);

            cells.add(neighbourCell);
        }

        // fill GsmNbCells
        ArrayList<GsmNbCells.NeighbourGsmCell> gsmNbCells = model.getNeighbourGsmCells();
        if (gsmNbCells != null && gsmNbCells.size() > 0) {
            for (GsmNbCells.NeighbourGsmCell g : gsmNbCells) {
                V56Request.Cell nb = new V56Request.Cell();
                nb.cellId = g.getCellId();
                nb.bid = g.getBid();
                nb.type = g.getType();
                nb.signal = g.getSignal();
                // The GSM neighbour's own flag value takes the type slot in packFlags.
                nb.flags = CodecUtil.packFlags(g.getFlag(), (byte) 0, (byte) 0);

                cells.add(nb);
            }
        }

        // fill NewApiCells
        ArrayList<NewApiCells.ApiCellBase> newApiCells = model.getApiCells();
        if (newApiCells != null && newApiCells.size() > 0) {
            for (NewApiCells.ApiCellBase c : newApiCells) {
                V56Request.Cell cell = new V56Request.Cell();

                // Type 1 reuses the serving-cell mapping, so the API cell object must also be
                // usable as a CellInfo2. It then adds timing advance and the two extra fields.
                if (1 == c.getCellType()) {
                    fillServingCell((NewApiCells.ApiCellGsm) c, cell);
                    NewApiCells.ApiCellGsm gsmCell = (NewApiCells.ApiCellGsm) c;
                    cell.ta = gsmCell.getTa();
                    cell.psc = gsmCell.getRadioType();
                    cell.pci = gsmCell.getSignalStrength();
                } else if (2 == c.getCellType()) {
                    // Type 2 reuses the neighbour mapping, so ta, psc and pci end up as 0.
                    fillNeighbourCell((NewApiCells.ApiCellSecond) c, cell);
                } else if (3 == c.getCellType()) {
                    // Types 3 to 5 go through fillCellEntry with their own ta, psc and pci. A type
                    // code outside 1..5 leaves the cell at defaults, but it is still flagged and
                    // added.
                    ApiCellType3 three = (NewApiCells.ApiCellThree) c;
                    fillCellEntry(cell, three.getLac(), three.getSid(), three.getCellId(),
                            three.getBid(), three.getType(), three.getSignal(),
                            three.getTa(), three.getPsc(), three.getPci());
                } else if (4 == c.getCellType()) {
                    ApiCellType4 four = (NewApiCells.ApiCellFour) c;
                    fillCellEntry(cell, four.getLac(), four.getSid(), four.getCellId(),
                            four.getBid(), four.getType(), four.getSignal(),
                            four.getTa(), four.getPsc(), four.getPci());
                } else if (5 == c.getCellType()) {
                    ApiCellType5 five = (NewApiCells.ApiCellFive) c;
                    fillCellEntry(cell, five.getLac(), five.getSid(), five.getCellId(),
                            five.getBid(), five.getType(), five.getSignal(),
                            five.getTa(), five.getPsc(), five.getPci());
                }

                // set flags
                if (c.isRegistered()) {
                    // The middle flag is 1 for every API cell. For example, a registered type-5
                    // cell gives packFlags(5, 1, 1), and an unregistered one gives packFlags(5, 1,
                    // 0).
                    cell.flags = CodecUtil.packFlags(c.getCellType(), (byte) 1, (byte) 1);
                } else {
                    cell.flags = CodecUtil.packFlags(c.getCellType(), (byte) 1, (byte) 0);
                }
                cells.add(cell);
            }
        }

        return cells;
    }

    /**
     * Returns an empty list rather than null when there are no devices. getBytes(String) declares
     * UnsupportedEncodingException, which is why this method declares it.
     */
    private List<V56Request.Bluetooth> buildBluetoothList(RequestModel model)
            throws UnsupportedEncodingException {
        ArrayList<Bluetooths.BluetoothDevice> bluetoothDevices = model.getBluetooths();
        ArrayList<V56Request.Bluetooth> bluetooths = new ArrayList<>();

        if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
            for (Bluetooths.BluetoothDevice b : bluetoothDevices) {
                V56Request.Bluetooth bluetooth = new V56Request.Bluetooth();
                // The MAC is taken from the toString() of the MAC object, whereas the Wi-Fi code
                // uses getValue().
                bluetooth.mac = CodecUtil.encodeMac(b.getMac().toString());

                String name = b.getName();
                if (CodecUtil.isNotEmpty(name)) {
                    // The name is sent as UTF-8 bytes, and vendor stays a String. Empty values
                    // leave the field at its default.
                    bluetooth.name = name.getBytes("UTF-8");
                }

                bluetooth.rssi = b.getRssi();
                bluetooth.type = b.getType();
                bluetooth.major = b.getMajor();
                bluetooth.minor = b.getMinor();
                bluetooth.flags = b.getFlags();

                String vendor = b.getVendor();
                if (CodecUtil.isNotEmpty(vendor)) {
                    bluetooth.vendor = vendor;
                }

                bluetooth.lastSeen = b.getLastSeen();
                bluetooth.distance = b.getDistance();
                bluetooth.count = b.getCount();
                bluetooth.extra = b.getExtra();

                bluetooths.add(bluetooth);
            }
        }

        return bluetooths;
    }

    private V56Request.Header buildHeader(RequestModel model) {
        V56Request.Header header = new V56Request.Header();

        // A null auth, encrypt or compress type throws here. The exception is caught in
        // convertRequest and becomes REQ_ENC_ERROR.
        header.authType = model.getAuthType().toByte();
        header.encryptType = model.getEncryptType().toByte();
        header.compressType = model.getCompressType().toByte();

        // longitude and latitude
        header.latitude = (int)Math.round(model.getLatitude() * 1E6);
        // The same micro-degree scaling as the track points applies here. For example, 39.908722
        // becomes 39908722.
        header.longitude = (int)Math.round(model.getLongitude() * 1E6);

        header.speed = model.getSpeed();
        header.bearing = model.getBearing();
        header.altitude = model.getAltitude();
        header.accuracy = model.getAccuracy();

        // sourceCode
        if (model.getSourceInfo() != null) {
            // sourceCode stays at the Header default when the model has no source info.
            header.sourceCode = model.getSourceInfo().getCode();
        }

        // appKey
        if (CodecUtil.isNotEmpty(model.getAppKey())) {
            header.appKey = model.getAppKey();
        }

        // deviceId, deviceModel
        header.deviceId = model.getDeviceId();
        header.deviceModel = model.getDeviceModel();

        // carrier and networkType
        header.carrier = model.getCarrier();
        header.networkType = model.getNetworkType();

        return header;
    }


    @Override
    public ProtocolMessage encode(ProtocolData protocolData) {
        // The cast is outside any try, so a payload of another type throws a ClassCastException to
        // the caller instead of setting a status.
        return encodeResponse((V56Payload) protocolData);
    }

    @Override
    public ProtocolData decode(ProtocolMessage protocolMessage) {
        // A message that is not a RequestMessage fails the cast and throws, just as in encode.
        return decodeResponse((RequestMessage) protocolMessage);
    }

    /**
     * Header and params are copied before the body work starts, so they are present even on
     * failure. A successful decode sets no status, leaving the V56Payload default.
     */
    public V56Payload decodeResponse(RequestMessage from) {
        V56Payload to = new V56Payload();

        to.setHeader(from.getHeader());
        to.setParams(from.getParams());

        try {
            byte[] body = from.getBody();

            if (from.getHeader().isEncrypted()) {
                try {
                    // A decryption failure returns at once with RES_DEC_ERROR and no body. This
                    // keeps the reader away from bytes that are still encrypted.
                    body = CryptUtil.decrypt(body);
                } catch (Exception e) {
                    to.setStatus(Status.RES_DEC_ERROR);
                    return to;
                }
            }

            // The reader covers the whole body. A null body or a read failure is caught below and
            // also gives RES_DEC_ERROR.
            ByteReader reader = ByteReader.wrap(body, 0, body.length);
            V56Request request = new V56Request();
            to.setBody(request.readFrom(reader));
        } catch (Exception e) {
            to.setStatus(Status.RES_DEC_ERROR);
        }

        return to;
    }

    @Override
    public ResultModel convert(RequestModel model) {
        return convertRequest(model);
    }

    /**
     * Serialises the payload's V56Request and encrypts the bytes when the header says so. On any
     * failure the message gets RES_ENC_ERROR and no body, but it keeps its header and params.
     */
    public RequestMessage encodeResponse(V56Payload from) {
        RequestMessage to = new RequestMessage();

        to.setHeader(from.getHeader());
        to.setParams(from.getParams());

        try {
            ByteWriter writer = new ByteWriter();
            V56Request request = from.getBody();

            request.writeTo(writer);
            byte[] body = writer.toByteArray();

            if (from.getHeader().isEncrypted()) {
                try {
                    body = CryptUtil.encrypt(body);
                } catch (Exception e) {
                    // Rethrowing lets the outer catch set RES_ENC_ERROR. Because setBody runs only
                    // after this step, unencrypted bytes are never attached when encryption was
                    // required.
                    throw new Constant.EncryptException();
                }
            }

            to.setBody(body);
        } catch (Exception e) {
            to.setStatus(Status.RES_ENC_ERROR);
        }

        return to;
    }

    /**
     * The order is header and params, then each section of the request, then raw data. Any
     * exception sets REQ_ENC_ERROR. Because setBody is the last step, a half-built request is
     * never attached.
     */
    public V56Payload convertRequest(RequestModel from) {
        V56Payload to = new V56Payload();

        try {
            // set header and params
            to.setHeader(from.getHeader());
            to.setParams(from.getParams());

            // convert body
            V56Request request = new V56Request();
            request.header = buildHeader(from);

            List<V56Request.Cell> entries = buildCellList(from);
            // Cells and Wi-Fi entries are appended to lists already held by the request, whereas
            // bluetooths and history are assigned outright.
            request.cells.addAll(entries);

            List<V56Request.Wifi> wifis = buildWifiList(from);
            request.wifis.addAll(wifis);

            request.bluetooths = buildBluetoothList(from);
            request.history = buildHistoryInfo(from);

            // An Extra is always attached. Without location extras it keeps its default field
            // values.
            V56Request.Extra extra = new V56Request.Extra();
            LocationExtra locationExtra = from.getLocationExtra();
            if (locationExtra != null) {
                extra.speed = locationExtra.getSpeed();
                extra.bearing = locationExtra.getBearing();
                extra.accuracy = locationExtra.getAccuracy();
                extra.satellites = locationExtra.getSatellites();
            }
            request.extra = extra;

            // add V56Request.BaseInfo
            request.baseInfo = buildBaseInfo(from);

            // add data
            if (from.getRawBytes() == null || from.getRawBytes().length == 0) {
                // do nothing
            } else {
                // Raw bytes are attached only when they are present and non-empty. A null or
                // zero-length array leaves request.data at its default.
                request.data = from.getRawBytes();
            }

            to.setBody(request);
        } catch (Exception e) {
            to.setStatus(Status.REQ_ENC_ERROR);
        }

        return to;
    }
}
