/*
 * Tests the v56 converter in both directions. A request model filled in every section is converted
 * into a v56 body, encoded to a message, decoded back and compared field by field with the first
 * body. Spot checks on the body show how the converter flattens and maps the model, including
 * out-of-range values, empty strings, MAC strings and coordinates. A second test shows that a bad
 * model and a cut message come back as a status with no body instead of throwing.
 */
package com.autonavi.aps.protocol.aps.impl.v56.converter;

import static com.autonavi.aps.protocol.aps.DeepEquals.assertDeepEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.impl.v56.codec.V56Request;
import com.autonavi.aps.protocol.aps.impl.v56.vo.V56Payload;
import com.autonavi.aps.protocol.aps.request.model.fields.Code;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.CellInfo2;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.GsmNbCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NeighbourCell;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.extra.LocationExtra;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.MacAddress;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiInfo2;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.autonavi.aps.protocol.aps.request.model.request.RequestModel;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class V56MessageConverterTest {
    @SafeVarargs
    static <T> ArrayList<T> list(T... xs) {
        return new ArrayList<>(Arrays.asList(xs));
    }

    /**
     * Fills every section of the model and includes edge values: Integer.MAX_VALUE and 1L << 40
     * cell fields, an empty imsi and ssid, a non-ASCII bluetooth name and a timestamp above 32
     * bits.
     */
    static RequestModel model() {
        RequestModel m = new RequestModel();
        m.authType = new Code(1); m.encryptType = new Code(0); m.compressType = new Code(2);
        m.sourceInfo = new Code(3);
        m.latitude = 39.9042; m.longitude = 116.397428; m.speed = 1.5f; m.accuracy = 25f;
        m.appKey = "key"; m.deviceId = "dev-1"; m.imei = "860000"; m.imsi = ""; m.osVersion = "14";
        m.timestamp = 1_700_000_000_000L; m.extraInfo = "x"; m.sessionId = "s1";
        m.historyHeader = new RequestModel.HistoryHeader(); m.historyHeader.mode = 2;
        m.historyCount = 4;
        CellInfo2 serving = new CellInfo2();
        serving.lac = 4660; serving.tac = 4661; serving.mcc = 460; serving.cid = 1234;
        serving.cellType = 5; serving.radioType = 3; serving.signalStrength = -80;
        m.servingCell = serving;
        NeighbourCell nb = new NeighbourCell();
        // The Integer.MAX_VALUE lac here is what comes out as 0xFFFF at body.cells.get(1).lac
        // below.
        nb.lac = Integer.MAX_VALUE; nb.cellId = 1L << 40; nb.cellType = 1; nb.signal = -90;
        m.neighbourCell = nb;
        GsmNbCells.NeighbourGsmCell gsm = new GsmNbCells.NeighbourGsmCell();
        gsm.cellId = 99; gsm.flag = 1;
        m.neighbourGsmCells = list(gsm);
        NewApiCells.ApiCellGsm a1 = new NewApiCells.ApiCellGsm();
        a1.ta = 3; a1.radioType = 2; a1.signalStrength = -70; a1.registered = true;
        NewApiCells.ApiCellThree a3 = new NewApiCells.ApiCellThree();
        a3.psc = 7; a3.sid = Integer.MAX_VALUE; a3.cellId = 77;
        NewApiCells.ApiCellFive a5 = new NewApiCells.ApiCellFive();
        a5.pci = 301; a5.registered = true;
        // The five API cells follow the serving, neighbour and GSM cells in the body, so a1 lands
        // at index 3, a3 at 5 and a5 at 7.
        m.apiCells = list(a1, new NewApiCells.ApiCellSecond(), a3, new NewApiCells.ApiCellFour(), a5);
        HistoryCells.HistoryGsmCell h1 = new HistoryCells.HistoryGsmCell();
        h1.cellId = 5; h1.registered = true;
        HistoryCells.HistoryWcdmaCell h2 = new HistoryCells.HistoryWcdmaCell();
        h2.mcc = 460; h2.lac = 10;
        m.historyCells = list(h1, h2, new HistoryCells.HistoryCdmaCell(),
                new HistoryCells.HistoryGsm2Cell(), new HistoryCells.HistoryLteCell());
        WifiInfo2 wifi = new WifiInfo2();
        wifi.mac = new MacAddress("aa:bb:cc:dd:ee:ff"); wifi.ssid = "home"; wifi.connected = true;
        wifi.securityType = 2; wifi.channel = 6; wifi.rssi = -50;
        m.wifiInfo = wifi;
        NbWifis.NeighbourWifi nw = new NbWifis.NeighbourWifi();
        nw.mac = new MacAddress("00:11:22:33:44:55"); nw.ssid = ""; nw.age = 3;
        m.nbWifis = list(nw);
        Bluetooths.BluetoothDevice bt = new Bluetooths.BluetoothDevice();
        bt.mac = "11:22:33:44:55:66"; bt.name = "耳机"; bt.lastSeen = 1L << 33; bt.distance = 1.5f;
        m.bluetooths = list(bt);
        TrackPoints.TrackPointItem tp = new TrackPoints.TrackPointItem();
        tp.latitude = 39.9042; tp.longitude = 116.397428; tp.sourceType = new Code(1);
        m.trackPoints = list(tp);
        HisLocCtxs.HisLocContext hl = new HisLocCtxs.HisLocContext();
        hl.latitude = 39904200; hl.sourceCode = 2;
        m.hisLocContexts = list(hl);
        m.locationExtra = new LocationExtra();
        m.locationExtra.satellites = 9; m.locationExtra.speed = 2f;
        m.rawBytes = new byte[] {1, 2, 3};
        return m;
    }

    @Test
    public void modelEncodesToBytesAndDecodesToAnEqualBody() throws Exception {
        V56MessageConverter c = V56MessageConverter.getInstance();
        V56Payload payload = c.convertRequest(model());
        assertNull(payload.getStatus());
        V56Request body = payload.getBody();
        // The eight cells are one serving, one neighbour, one GSM neighbour and five API cells, in
        // that order.
        assertEquals(8, body.cells.size());
        // The serving cell's identity carries 4661, the tac, not the 4660 set as lac.
        assertEquals(4661, body.cells.get(0).identity.lac);
        assertEquals(0xFFFF, body.cells.get(1).lac);
        assertEquals(3, body.cells.get(3).ta);
        // The third API cell's sid of Integer.MAX_VALUE maps to 0xFFFF, the same way as the
        // neighbour's lac.
        assertEquals(0xFFFF, body.cells.get(5).sid);
        assertEquals(CodecUtil.packFlags((byte) 5, (byte) 1, (byte) 1), body.cells.get(7).flags);
        // The six MAC bytes pack into one long with the first byte highest, so aa:bb:cc:dd:ee:ff
        // becomes 0xaabbccddeeff. The connected wifi comes first and the neighbour second.
        assertEquals(0xaabbccddeeffL, body.wifis.get(0).mac);
        // The neighbour's empty ssid becomes null rather than an empty value.
        assertNull(body.wifis.get(1).ssid);
        // Degrees are scaled by 1e6 into integers, so 39.9042 becomes 39904200 and 116.397428
        // becomes 116397428.
        assertEquals(39904200, body.history.trackPoints.get(0).latitude);
        assertEquals(116397428, body.history.trackPoints.get(0).longitude);
        assertEquals(5, body.history.cells.size());
        // Bluetooth names travel as UTF-8 bytes, not as a string.
        assertArrayEquals("耳机".getBytes("UTF-8"), body.bluetooths.get(0).name);

        RequestMessage msg = c.encodeResponse(payload);
        assertNull(msg.getStatus());
        V56Payload back = c.decodeResponse(msg);
        assertNull(back.getStatus());
        // The header object is handed through by reference; the decode does not build a new one.
        assertSame(payload.getHeader(), back.getHeader());
        // The deep comparison covers every public field the spot checks above skip.
        assertDeepEquals("body", body, back.getBody());
    }

    @Test
    public void failuresBecomeStatuses() {
        V56MessageConverter c = V56MessageConverter.getInstance();
        RequestModel m = model();
        // A null MAC on the connected wifi makes conversion fail. The failure shows up as
        // REQ_ENC_ERROR with a null body, not as an exception.
        m.wifiInfo.mac = null;
        V56Payload failed = c.convertRequest(m);
        assertEquals(Status.REQ_ENC_ERROR, failed.getStatus());
        assertNull(failed.getBody());

        byte[] bytes = c.encodeResponse(c.convertRequest(model())).getBody();
        RequestMessage cut = new RequestMessage();
        // Keeping only the first half of a valid encoded body makes decoding report RES_DEC_ERROR.
        cut.setBody(Arrays.copyOf(bytes, bytes.length / 2));
        assertEquals(Status.RES_DEC_ERROR, c.decodeResponse(cut).getStatus());
    }
}
