package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.amap.location.networklocator.ScanFixture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import locserver.LocationServer;

/** Location through AMapHelper and the client API from the location server stand-in. */
public class LocationTest extends AppTestBase {

    @Test
    public void fixAndAddressFromServerAndDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationServer server = ScanFixture.start(app);  // the device sees a Beijing cell and access point
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            initPay("{\"amapKey\":\"key-1\"}");
            // Up to 500 rounds of 20 ms, about 10 s. A latitude of 0 means no fix yet, since
            // start() resets it.
            for (int i = 0; i < 500 && AMapHelper.mLatitudePos == 0; i++) {
                Thread.sleep(20);
                idle();
            }
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            server.stop();
        }
        assertEquals("39.909", AppActivity.getLatitudePos());
        assertEquals("116.3978", AppActivity.getLongitudePos());
        assertEquals("[\"中国\",\"北京市\",\"北京市\",\"东城区\",\"东长安街\",\"1号\"]", AppActivity.getAddress());

        // Bridge order (lon1, lon2, lat1, lat2): the fix to a Shanghai point, about 1067 km.
        String d = AppActivity.CalculateDistance("116.3978", "121.4999", "39.909", "31.2397");
        // Metres with one decimal place.
        assertTrue(d, d.matches("\\d+\\.\\d"));
        assertEquals(1067000, Double.parseDouble(d), 5000);
        // An unparsable coordinate gives the fixed answer 5000.
        assertEquals("5000", AppActivity.CalculateDistance("east", "121.4999", "39.909", "31.2397"));
    }
}
