/*
 * Builds a RequestModel from the scan, encodes it through ProtocolConverter into a request
 * message, posts its bytes and reads a 200 reply into an AmapLocationNetwork. Every failure path,
 * whether an encoding status is set, the status is not 200, rdesc is not OK, the reply code is
 * non-zero, there are no results or anything throws, ends as null, which NetworkLocator answers
 * with the offline cache. The app key and the "iod" value are read from NetworkLocatorParam when
 * the model is built, so they must be put there beforehand. Only the first result of a reply is
 * used.
 */
package com.amap.location.networklocator;

import android.os.Build;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.autonavi.aps.protocol.aps.common.proto.ByteReader;
import com.autonavi.aps.protocol.aps.impl.v57.converter.ProtocolConverter;
import com.autonavi.aps.protocol.aps.impl.v57.location.ApsLocationReply;
import com.autonavi.aps.protocol.aps.impl.v57.vo.ProtocolVo;
import com.autonavi.aps.protocol.aps.request.model.fields.Code;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.ApiCellType3;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.MacAddress;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiInfo2;
import com.autonavi.aps.protocol.aps.request.model.input.RequestModel;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.response.model.message.ResponseMessage;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Redesc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One request to the location server: the scan as a v57 request, posted over HTTP to the address
 * of the cloud setting "nl_server_url"; the reply (HTTP headers retype/rdesc, body in the
 * ApsLocationReply format) read into a fix.
 */
class NetworkRequester {

    /**
     * Read again on every post, so a changed cloud setting applies from the next request on.
     */
    static final String SERVER_URL_KEY = "nl_server_url";
    /** Placeholder until the setting names a server; ".invalid" never resolves. */
    static final String DEFAULT_SERVER_URL = "http://nl.location.invalid/v57";

    /** The server's fix for the scan, or null when it has none or cannot be reached. */
    static AmapLocationNetwork request(AmapFps fps, int timeoutMs) {
        // Any exception in encoding, transport or parsing is logged and becomes null.
        try {
            ProtocolVo vo = ProtocolConverter.getInstance().encodeRequest(buildModel(fps));
            RequestMessage message = ProtocolConverter.getInstance().encodeMessage(vo);
            // A non-null status from either encoding step means the message is never sent.
            if (vo.getStatus() != null || message.getStatus() != null) {
                return null;
            }
            // post returns null for a non-200 status.
            ResponseMessage response = post(message.getBody(), timeoutMs);
            return response == null ? null : parse(response);
        } catch (Exception e) {
            ALLog.e("NetworkRequester", e);
            return null;
        }
    }

    static RequestModel buildModel(AmapFps fps) {
        RequestModel model = new RequestModel();
        model.requestType = new Code(1);
        // Coarse network type as the telephony layer reports it.
        model.netType = new Code(AmapContext.getSignalManager().getTelephony().getNetworkCoarseType());
        model.errorFlag = new Code(0);
        model.requestTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        model.productId = HeaderConfig.getProductId();
        // Whatever the client last put under "appKey", read at build time.
        model.appKey = NetworkLocatorParam.getInstance().get("appKey");
        model.context = NetworkLocatorParam.getInstance().get("iod");
        model.osType = 1;
        model.osVersion = Build.VERSION.RELEASE;
        model.model = Build.MODEL;
        model.brand = Build.BRAND;
        model.manufacturer = Build.MANUFACTURER;
        model.newApiCells = new ArrayList<>();
        for (AmapCell cell : fps.cells) {
            // Cells failing valid() are left out of the request; the scan itself is not changed.
            if (cell.valid()) {
                model.newApiCells.add(toApiCell(cell));
            }
        }
        model.neighbourWifis = new ArrayList<>();
        for (AmapWifi wifi : fps.wifis) {
            // The mac long holds a 48-bit address; shifting by 40 down to 0 takes its six bytes
            // from the most significant, printed as lowercase two-digit hex joined by colons, e.g.
            // 0x001A2B3C4D5E gives "00:1a:2b:3c:4d:5e".
            MacAddress mac = new MacAddress(String.format("%02x:%02x:%02x:%02x:%02x:%02x", (wifi.mac >> 40) & 0xFF,
                    (wifi.mac >> 32) & 0xFF, (wifi.mac >> 24) & 0xFF, (wifi.mac >> 16) & 0xFF, (wifi.mac >> 8) & 0xFF, wifi.mac & 0xFF));
            // The connected access point fills the single connectedWifi slot and is not added to
            // the neighbours; if several are marked connected, the last one wins.
            if (wifi.connected) {
                WifiInfo2 connected = new WifiInfo2();
                connected.mac = mac;
                connected.ssid = wifi.ssid;
                connected.rssi = wifi.rssi;
                connected.frequency = wifi.frequency;
                connected.connected = true;
                connected.active = true;
                model.connectedWifi = connected;
            } else {
                NbWifis.Wifi nb = new NbWifis.Wifi();
                nb.mac = mac;
                nb.ssid = wifi.ssid;
                nb.rssi = wifi.rssi;
                nb.frequency = wifi.frequency;
                // Neighbour age is taken from the scan's freshness value.
                nb.age = wifi.freshness;
                model.neighbourWifis.add(nb);
            }
        }
        return model;
    }

    /**
     * CDMA goes as cell type 3 (lac = nid, cid = bid, with sid/nid/bid), GSM and WCDMA as type 4,
     * LTE and NR as type 5 (lac = tac, cid = ci / nci).
     */
    private static NewApiCells.ApiCellBase toApiCell(AmapCell cell) {
        // All three concrete kinds are assigned to ApiCellType3 so the common fields can be set
        // once below.
        ApiCellType3 out;
        // Any cell that is not CDMA, LTE or NR goes to the last branch, read as GSM when it is
        // one, else as WCDMA.
        if (cell instanceof AmapCellCdma) {
            AmapCellCdma c = (AmapCellCdma) cell;
            NewApiCells.ApiCellThree three = new NewApiCells.ApiCellThree();
            three.registered = cell.main;
            three.lac = c.nid;
            three.cid = c.bid;
            three.sid = c.sid;
            three.nid = c.nid;
            three.bid = c.bid;
            out = three;
        } else if (cell instanceof AmapCellLte || cell instanceof AmapCellNr) {
            NewApiCells.ApiCellFive five = new NewApiCells.ApiCellFive();
            five.registered = cell.main;
            if (cell instanceof AmapCellLte) {
                five.lac = ((AmapCellLte) cell).tac;
                five.cid = ((AmapCellLte) cell).ci;
            } else {
                five.lac = ((AmapCellNr) cell).tac;
                five.cid = (int) ((AmapCellNr) cell).nci;
            }
            out = five;
        } else {
            NewApiCells.ApiCellFour four = new NewApiCells.ApiCellFour();
            four.registered = cell.main;
            four.lac = cell instanceof AmapCellGsm ? ((AmapCellGsm) cell).lac : ((AmapCellWcdma) cell).lac;
            four.cid = cell instanceof AmapCellGsm ? ((AmapCellGsm) cell).cid : ((AmapCellWcdma) cell).cid;
            out = four;
        }
        // Fields common to every type: signal strength, and the wall-clock time collectFps stamped
        // on the cell.
        out.signalStrength = cell.signalStrength;
        out.time = cell.lastUpdateUtcMills;
        return (NewApiCells.ApiCellBase) out;
    }

    private static ResponseMessage post(byte[] body, int timeoutMs) throws Exception {
        String url = AmapCloudManager.getInstance().getCloud(SERVER_URL_KEY, DEFAULT_SERVER_URL);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading are each bounded separately by timeoutMs.
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The body stream is closed before the response code is read, which completes the
            // request.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // A non-200 status gives null; the finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ResponseMessage response = new ResponseMessage();
            String retype = conn.getHeaderField("retype");
            String rdesc = conn.getHeaderField("rdesc");
            if (retype != null) {
                // Both headers are optional; a value out of range or not numeric, e.g. "300" for
                // Byte, throws, and request turns that into null.
                response.getInfo().setRetype(Byte.valueOf(retype));
            }
            if (rdesc != null) {
                response.getInfo().setRedesc(Short.valueOf(rdesc));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns no more bytes.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            response.setBody(buf.toByteArray());
            return response;
        } finally {
            // Runs on every path, including null returns and exceptions.
            conn.disconnect();
        }
    }

    /**
     * A fix needs rdesc OK and a first result. The region detail gives country, province and city;
     * the street detail gives district, street and number in the same three slots; the result's
     * confidence is the accuracy in metres.
     */
    static AmapLocationNetwork parse(ResponseMessage response) throws Exception {
        // A missing rdesc header fails the OK test, so such a reply gives no fix.
        if (!Redesc.OK.getCode().equals(response.getInfo().getRedesc()) || response.getBody() == null) {
            return null;
        }
        ApsLocationReply reply = new ApsLocationReply();
        // Reads the body in the ApsLocationReply format.
        reply.readFrom(new ByteReader(response.getBody()));
        if (reply.code != 0 || reply.results == null || reply.results.isEmpty()) {
            return null;
        }
        ApsLocationReply.LocationResult result = reply.results.get(0);
        AmapLocationNetwork fix = new AmapLocationNetwork();
        fix.setLatitude(result.latitude);
        fix.setLongitude(result.longitude);
        fix.setAccuracy(result.confidence);
        // The fix is stamped with the local time of parsing.
        fix.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
        // Every fix read from the server is labelled "new".
        fix.setCacheType("new");
        fix.setRetype(String.valueOf(response.getInfo().getRetype()));
        // resubtype is set only when the reply's extra entry has exactly that key.
        if (reply.extra != null && "resubtype".equals(reply.extra.key)) {
            fix.setResubtype(reply.extra.value);
        }
        // Missing details leave their fields unset; AMapLocationClient turns such nulls into empty
        // strings.
        if (result.regionDetail != null) {
            fix.setCountry(result.regionDetail.country);
            fix.setProvince(result.regionDetail.province);
            fix.setCity(result.regionDetail.city);
        }
        if (result.streetDetail != null) {
            fix.setDistrict(result.streetDetail.country);
            fix.setStreet(result.streetDetail.province);
            fix.setStreetNum(result.streetDetail.city);
        }
        return fix;
    }
}
