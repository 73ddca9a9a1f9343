/*
 * Checks MiniOfflineCore's cache of network fixes keyed by scans. Two fixes are stored against two
 * LTE cells, and locate then finds them again. It blends the stored positions by signal weight
 * when both main cells match, falls back to neighbour cells only for larger requested accuracies,
 * and returns null for an empty scan. MiniOfflineConfig.assocLimit1 is a static setting, so the
 * test puts back the saved value in finally whatever the assertions do.
 */
package com.amap.location.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiniOfflineCoreTest {

    /**
     * Every cell shares MCC 460, MNC 00 and TAC 7001, so only ci tells them apart. The main flag
     * marks a serving cell rather than a neighbour.
     */
    private static AmapCellLte cell(boolean main, int ci, int dbm) {
        AmapCellLte c = new AmapCellLte(main);
        c.mcc = "460";
        c.mnc = "00";
        c.tac = 7001;
        c.ci = ci;
        c.signalStrength = dbm;
        c.lastUpdateUtcMills = System.currentTimeMillis();
        return c;
    }

    /**
     * A wifiMac of 0 adds no access point. Any other value adds one at -50 dBm stamped with the
     * current time.
     */
    private static AmapFps fps(long wifiMac, AmapCellLte... cells) {
        AmapFps fps = new AmapFps();
        fps.cells.addAll(java.util.Arrays.asList(cells));
        if (wifiMac != 0) {
            AmapWifi w = new AmapWifi(false);
            w.mac = wifiMac;
            w.rssi = -50;
            w.lastUpdateUtcMills = System.currentTimeMillis();
            fps.wifis.add(w);
        }
        return fps;
    }

    /**
     * A network fix of 100 m accuracy with retype 5, stamped now.
     */
    private static AmapLocationNetwork fix(double lat, double lng) {
        AmapLocationNetwork n = new AmapLocationNetwork();
        n.setLatitude(lat);
        n.setLongitude(lng);
        n.setAccuracy(100);
        n.setRetype("5");
        n.setLocationUtcTime(System.currentTimeMillis());
        return n;
    }

    @Test
    public void cachedFixesAreFoundAgainBySignalWeight() {
        AmapContext.init(RuntimeEnvironment.getApplication());
        MiniOfflineCore core = new MiniOfflineCore();
        // both cells stored at -85 dBm (weight 45); cell 101 was seen with access point 0xA1
        core.cacheNetwork(fps(0xA1, cell(true, 101, -85)), fix(40.0, 116.0));
        core.cacheNetwork(fps(0, cell(true, 102, -85)), fix(40.4, 116.4));

        // main cells now at -60 (45 + 70) and -110 (45 + 20): latitude (40.0 * 115 + 40.4 * 65) / 180
        AmapLocationNetwork n = core.locate(fps(0, cell(true, 101, -60), cell(true, 102, -110)), 500);
        // This is 40.0 plus cell 102's share, 65 of 180, of the 0.4 difference, about 40.1444.
        assertEquals(40.0 + 0.4 * 65 / 180, n.getLatitude(), 1e-6);
        assertEquals("mini", n.getCacheType());

        // unknown main cell: neighbours are used only for a requested accuracy above 1000 m
        AmapFps scan = fps(0xA1, cell(true, 103, -70), cell(false, 101, -85), cell(false, 102, -85));
        // The same scan also carries access point 0xA1, yet at 1000 m no record is returned.
        assertNull(core.locate(scan, 1000));
        int saved = MiniOfflineConfig.assocLimit1;
        MiniOfflineConfig.assocLimit1 = 1;
        try {
            // up to 1500 m one record, the one sharing the access point; up to 3000 m both
            assertEquals(40.0, core.locate(scan, 1500).getLatitude(), 1e-6);
            // 40.2 is the plain mean of 40.0 and 40.4. Both neighbours were stored at -85 dBm and
            // are seen at -85 dBm again, so each weighs 45 + 45.
            assertEquals(40.2, core.locate(scan, 2500).getLatitude(), 1e-6);
        } finally {
            MiniOfflineConfig.assocLimit1 = saved;
        }
        // A scan with no cells and no access points finds nothing, even at 2500 m.
        assertNull(core.locate(new AmapFps(), 2500));
    }
}
