/*
 * Checks the conversion of platform scan data into the SDK's own beans. Wi-Fi scan results and the
 * connection become AmapWifi, each CellInfo type and the legacy GsmCellLocation become AmapCell
 * subclasses, and nanosecond cell timestamps become elapsed-realtime milliseconds. BeaconParser
 * reads BLE scan records and MockLocationChecker reads location fixes. setUp grants fine location
 * and advances the shadow clock 100 s, so timestamps set a few seconds in the past stay positive.
 * Each case sets shadow state first and then reads it through AmapContext's signal manager or the
 * static helpers.
 */
package com.amap.location.signal.impl.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.le.ScanRecord;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.wifi.AmapWifi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanConverterTest {

    /**
     * Nanoseconds per millisecond, used to build CellInfo timestamps.
     */
    private static final long MS = 1_000_000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AmapContext.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After 100 s, now - 3000 ms and now - 2000 ms both stay above zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
    }

    @Test
    public void wifiScanAndConnectionBecomeAmapWifis() {
        long now = SystemClock.elapsedRealtime();
        ScanResult scan = new ScanResult();
        scan.BSSID = "00:11:22:33:44:55";
        scan.level = -60;
        scan.frequency = 2412;
        // ScanResult.timestamp counts microseconds since boot, hence the factor 1000. A scan 3000
        // ms old gives freshness 3.
        scan.timestamp = (now - 3000) * 1000;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setRssi(-40);
        WifiManager wm = app.getSystemService(WifiManager.class);
        shadowOf(wm).setScanResults(List.of(scan));
        shadowOf(wm).setConnectionInfo(info);

        // The scan result comes first, followed by the connection info, which alone is flagged
        // connected.
        List<AmapWifi> wifis = AmapContext.getSignalManager().getWifi().getAmapWifis();
        assertEquals(2, wifis.size());
        // The BSSID text becomes a 48-bit number, its six hex pairs read in order.
        assertEquals(0x001122334455L, wifis.get(0).mac);
        assertEquals(-60, wifis.get(0).rssi);
        assertEquals(2412, wifis.get(0).frequency);
        assertEquals(3, wifis.get(0).freshness);
        assertFalse(wifis.get(0).connected);
        assertEquals(0xaabbccddeeffL, wifis.get(1).mac);
        assertEquals(-40, wifis.get(1).rssi);
        assertTrue(wifis.get(1).connected);
    }

    @Test
    public void cellInfosOfEveryTypeBecomeAmapCells() {
        long now = SystemClock.elapsedRealtime();
        // 2000 ms before now, expressed in nanoseconds.
        long ts = (now - 2000) * MS;
        CellInfoCdma cdma = new CellInfoCdma();
        cdma.setTimeStamp(ts);
        // The arguments are nid 7, sid 13824, bid 4001, then longitude, latitude and two names.
        // There is no MCC or MNC among them, so the asserted 460/11 must come from operator 46011.
        cdma.setCellIdentity(new CellIdentityCdma(7, 13824, 4001, 0, 0, null, null));
        List<CellInfo> infos = new ArrayList<>();
        infos.add(CellInfoGsmBuilder.newBuilder().setRegistered(true).setTimeStampNanos(ts).setCellIdentity(
                CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setLac(4001).setCid(5002).setBsic(3).build()).build());
        infos.add(cdma);
        infos.add(CellInfoWcdmaBuilder.newBuilder().setTimeStampNanos(ts).setCellIdentity(
                CellIdentityWcdmaBuilder.newBuilder().setMcc("460").setMnc("01").setLac(41).setCid(52).setPsc(7).build()).build());
        infos.add(CellInfoLteBuilder.newBuilder().setTimeStampNanos(ts).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(6001).setCi(70001).setPci(12).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build());
        infos.add(CellInfoNrBuilder.newBuilder().setTimeStampNanos(ts).setCellIdentity(
                CellIdentityNrBuilder.newBuilder().setMcc("460").setMnc("00").setTac(8001).setNci(0x123456789L).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90).build()).build());
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Operator 46011 splits into MCC 460 and MNC 11.
        shadowOf(tm).setNetworkOperator("46011");
        shadowOf(tm).setAllCellInfo(infos);

        List<AmapCell> cells = AmapContext.getSignalManager().getTelephony().getAmapCells();
        // Five cells come back, in the order of the input list.
        assertEquals(5, cells.size());
        AmapCellGsm gsm = (AmapCellGsm) cells.get(0);
        assertTrue(gsm.main && gsm.valid());
        // getKey joins MCC, MNC, LAC and CID with underscores, and the MNC "00" prints as 0.
        assertEquals("460_0_4001_5002", gsm.getKey());
        assertEquals(3, gsm.bsic);
        AmapCellCdma c = (AmapCellCdma) cells.get(1);
        assertEquals("460/11 13824/7/4001", c.mcc + "/" + c.mnc + " " + c.sid + "/" + c.nid + "/" + c.bid);
        AmapCellWcdma w = (AmapCellWcdma) cells.get(2);
        // The MNC "01" is stored as the number 1.
        assertEquals("1 41 52 7", w.mnc + " " + w.lac + " " + w.cid + " " + w.psc);
        AmapCellLte lte = (AmapCellLte) cells.get(3);
        assertEquals("6001 70001 12 -95", lte.tac + " " + lte.ci + " " + lte.pci + " " + lte.signalStrength);
        AmapCellNr nr = (AmapCellNr) cells.get(4);
        // An NR cell identity can exceed the int range, as 0x123456789 does, so it is kept as a
        // long.
        assertEquals(0x123456789L, nr.nci);
        assertEquals(-90, nr.signalStrength);
        // The nanosecond stamp comes back as elapsed milliseconds, now - 2000.
        assertEquals(now - 2000, nr.timeStamp);

        // No cell infos: the serving cell comes from the legacy cell location.
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(17, 18);
        shadowOf(tm).setAllCellInfo(new ArrayList<>());
        shadowOf(tm).setCellLocation(location);
        cells = AmapContext.getSignalManager().getTelephony().getAmapCells();
        // The key takes 460 and 11 from operator 46011, and LAC 17 and CID 18 from the legacy
        // location.
        assertEquals("460_11_17_18", cells.get(0).getKey());
    }

    @Test
    public void nanosecondCellTimestampsOnSdk29KeepTheirAgeAfterDeepSleep() {
        // Elapsed time runs like a device's boot clock: System.nanoTime plus 0.1 s of deep sleep.
        // Age and sleep stay small beside the machine's uptime, which the 1% unit checks compare.
        ShadowSystemClock.advanceBy(Duration.ofNanos(System.nanoTime() - SystemClock.elapsedRealtimeNanos()));
        // A simulated deep sleep moves elapsed realtime 100 ms ahead without moving uptime.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(100));
        // The cell is stamped 200 ms before now on the elapsed clock.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setTimeStampNanos(SystemClock.elapsedRealtimeNanos() - 200 * MS)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(1).setCi(2).build()).build();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 29 through reflection and put back in finally, so other tests see
        // the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            long stamp = ScanConverter.toAmapCells(List.of(lte), "46000").get(0).timeStamp;
            // The 200 ms age must survive the 100 ms sleep. The 2 ms tolerance absorbs rounding
            // between clocks.
            assertEquals(SystemClock.elapsedRealtime() - 200, stamp, 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void iBeaconRecordsAndMockFixesAreRecognised() {
        byte[] raw = new byte[31];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, raw, 0, head.length);
        // Bytes 9 to 24 hold the 16 UUID bytes 0xa0 to 0xaf, which read back in 8-4-4-4-12 hex
        // groups.
        for (int i = 0; i < 16; i++) {
            raw[9 + i] = (byte) (0xa0 + i);
        }
        // Byte 26 gives major 1, byte 28 minor 2 and byte 29 the signed tx power -59, as the
        // asserts below read back.
        raw[26] = 1;
        raw[28] = 2;
        raw[29] = (byte) -59;
        byte[] data = BeaconParser.extractIBeaconData(ScanRecord.parseFromBytes(raw));
        assertEquals("A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF", BeaconParser.toUuidString(data));
        assertEquals(1, BeaconParser.getMajor(data));
        assertEquals(2, BeaconParser.getMinor(data));
        assertEquals(-59, BeaconParser.getTxPower(data));
        // An rssi equal to the tx power gives an estimated distance of about 1.01 m.
        assertEquals(1.01, BeaconParser.estimateDistance(-59, -59), 0.001);

        Location fix = new Location("gps");
        // A fresh Location is not a mock. After setMock(true), the checker reports it as one.
        assertFalse(MockLocationChecker.isMockLocation(fix));
        fix.setMock(true);
        assertTrue(MockLocationChecker.isMockLocation(fix));
    }
}
