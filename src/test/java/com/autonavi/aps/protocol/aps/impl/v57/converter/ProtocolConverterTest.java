/*
 * Tests the v57 protocol converter in both directions. A request model filled in every section is
 * encoded to a body, the body to a message, and the message is decoded back and compared field by
 * field. Spot checks show how model cells, wifis and track points map into the body, how
 * out-of-range numbers are clamped and how empty values are dropped. The message layer passes
 * header objects through by reference. A second test shows that a bad model or a cut message
 * yields an error status with no body.
 */
package com.autonavi.aps.protocol.aps.impl.v57.converter;

import static com.autonavi.aps.protocol.aps.DeepEquals.assertDeepEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request;
import com.autonavi.aps.protocol.aps.impl.v57.vo.ProtocolVo;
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
import com.autonavi.aps.protocol.aps.request.model.input.RequestModel;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class ProtocolConverterTest {
    @SafeVarargs
    static <T> ArrayList<T> list(T... xs) {
        // Copies into a mutable ArrayList, since Arrays.asList alone gives a fixed-size list.
        return new ArrayList<>(Arrays.asList(xs));
    }

    /**
     * Includes edge values: Integer.MAX_VALUE for a cid and a signal strength, times above 32
     * bits, an empty sessionId and a zero-length optionalData.
     */
    static RequestModel model() {
        RequestModel m = new RequestModel();
        m.requestType = new Code(1); m.netType = new Code(2); m.errorFlag = new Code(0);
        m.coordType = new Code(1); m.locationMode = new Code(3);
        m.latitude = 31.2304; m.longitude = 121.4737; m.accuracy = 40f; m.requestTime = 1L << 41;
        m.appVersion = "1.0"; m.sdkVersion = "5.7"; m.sessionId = ""; m.model = "Pixel";
        m.imei = "860000"; m.mac = "02:00:00:00:00:00"; m.screenWidth = 1080; m.appKey = "key";
        m.context = "ctx";
        CellInfo2 cell = new CellInfo2();
        cell.cid = 1234; cell.cellType = 3; cell.stationId = 7; cell.ta = 2; cell.isTD = 1;
        m.cellInfo = cell;
        NeighbourCell nb = new NeighbourCell();
        // This cid of Integer.MAX_VALUE is what comes out as 0xFFFF at body.cells.get(1).cid.
        nb.cid = Integer.MAX_VALUE; nb.lac = 10; nb.time = 1L << 35; nb.cellType = 1;
        m.neighbourCell = nb;
        GsmNbCells.NbCell gsm = new GsmNbCells.NbCell();
        gsm.signalStrength = -99; gsm.cellType = 1;
        m.gsmNbCells = list(gsm);
        NewApiCells.ApiCellGsm a1 = new NewApiCells.ApiCellGsm();
        a1.nid = 5; a1.ta = 4; a1.isTD = 1; a1.registered = true; a1.stationId = 6; a1.systemId = 11;
        NewApiCells.ApiCellFour a4 = new NewApiCells.ApiCellFour();
        a4.signalStrength = Integer.MAX_VALUE; a4.nid = 8; a4.time = 9;
        // These five follow the serving, neighbour and GSM cells in the body, so a1 lands at index
        // 3 and a4 at index 6.
        m.newApiCells = list(a1, new NewApiCells.ApiCellSecond(), new NewApiCells.ApiCellThree(),
                a4, new NewApiCells.ApiCellFive());
        HistoryCells.SignalCell h1 = new HistoryCells.SignalCell();
        h1.time = 100; h1.registered = true;
        HistoryCells.LocatedCell h2 = new HistoryCells.LocatedCell();
        h2.systemId = 13;
        m.historyCells = list(h1, h2, new HistoryCells.SignalCellType3(),
                new HistoryCells.SignalCellType4(), new HistoryCells.SignalCellType5());
        WifiInfo2 wifi = new WifiInfo2();
        wifi.mac = new MacAddress("aa:bb:cc:dd:ee:01"); wifi.active = true; wifi.state = 1;
        wifi.frequency = 2412;
        m.connectedWifi = wifi;
        NbWifis.Wifi nw = new NbWifis.Wifi();
        nw.mac = new MacAddress("00:11:22:33:44:55"); nw.ssid = "cafe"; nw.frequency = 5180;
        m.neighbourWifis = list(nw);
        Bluetooths.Device bt = new Bluetooths.Device();
        bt.mac = "11:22:33:44:55:66"; bt.uuid = "u-1"; bt.latitude = 31.2; bt.time = 5;
        m.bluetooths = list(bt);
        TrackPoints.Point tp = new TrackPoints.Point();
        tp.latitude = 39.9042; tp.longitude = 116.397428; tp.source = new Code(2);
        m.trackPoints = list(tp);
        HisLocCtxs.Context ctx = new HisLocCtxs.Context();
        ctx.longitude = 121473700; ctx.source = 4;
        m.historyContexts = list(ctx);
        m.locationExtra = new LocationExtra();
        m.locationExtra.type = 2; m.locationExtra.data = new byte[] {9, 8};
        m.optionalData = new byte[0];
        return m;
    }

    @Test
    public void modelEncodesToBytesAndDecodesToAnEqualBody() throws Exception {
        ProtocolConverter c = ProtocolConverter.getInstance();
        ProtocolVo vo = c.encodeRequest(model());
        assertNull(vo.getStatus());
        V57Request body = vo.getBody();
        assertEquals(8, body.cells.size());
        // The serving cell's stationId sits in a nested location part of the body cell.
        assertEquals(7, body.cells.get(0).location.stationId);
        assertEquals(0xFFFF, body.cells.get(1).cid);
        assertEquals(5, body.cells.get(3).nid);
        // The API GSM cell's stationId becomes bid and its systemId becomes sid.
        assertEquals(6, body.cells.get(3).bid);
        assertEquals(11, body.cells.get(3).sid);
        // a4's signal strength of Integer.MAX_VALUE is clamped to 0xFFFF.
        assertEquals(0xFFFF, body.cells.get(6).signalStrength);
        assertEquals(CodecUtil.packFlags((byte) 1, (byte) 1, (byte) 1), body.cells.get(3).flags);
        // The MAC packs into one long with the first byte highest, so aa:bb:cc:dd:ee:01 becomes
        // 0xaabbccddee01.
        assertEquals(0xaabbccddee01L, body.wifis.get(0).mac);
        // Degrees are scaled by 1e6 into integers, so 116.397428 becomes 116397428 and 39.9042
        // becomes 39904200.
        assertEquals(116397428, body.location.trackPoints.get(0).longitude);
        assertEquals(39904200, body.location.trackPoints.get(0).latitude);
        assertEquals(5, body.location.historyCells.size());
        // The empty sessionId and the zero-length optionalData both come out as null, so empty
        // input is carried as absent.
        assertNull(body.header.sessionId);
        assertNull(body.optionalData);

        RequestMessage msg = c.encodeMessage(vo);
        assertNull(msg.getStatus());
        // The message header is the very options object of the value, and decoding hands back the
        // very properties object.
        assertSame(vo.getOptions(), msg.getHeader());
        ProtocolVo back = c.decodeMessage(msg);
        assertNull(back.getStatus());
        assertSame(vo.getProperties(), back.getProperties());
        assertDeepEquals("body", body, back.getBody());
    }

    @Test
    public void failuresBecomeStatuses() {
        ProtocolConverter c = ProtocolConverter.getInstance();
        RequestModel m = model();
        // A null MAC on a neighbour wifi makes encoding report REQ_ENC_ERROR with a null body
        // instead of throwing.
        m.neighbourWifis.get(0).mac = null;
        ProtocolVo failed = c.encodeRequest(m);
        assertEquals(Status.REQ_ENC_ERROR, failed.getStatus());
        assertNull(failed.getBody());

        byte[] bytes = c.encodeMessage(c.encodeRequest(model())).getBody();
        RequestMessage cut = new RequestMessage();
        // Dropping only the last three bytes is enough to make the decode report RES_DEC_ERROR.
        cut.setBody(Arrays.copyOf(bytes, bytes.length - 3));
        assertEquals(Status.RES_DEC_ERROR, c.decodeMessage(cut).getStatus());
    }
}
