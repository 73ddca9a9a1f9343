package com.amap.location.fusion.iod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.location.gnss.TestSupport;
import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IodDiscernTest {
    private ShadowLocationManager lm;

    private static AmapLocation fix(String provider, float accuracy, float speed) {
        AmapLocation l = "network".equals(provider) ? new AmapLocationNetwork() : new AmapLocation(provider);
        l.setLatitude(31.2);
        l.setLongitude(121.5);
        l.setAccuracy(accuracy);
        l.setSpeed(speed);
        return l;
    }

    private static void step(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void satellites(int count, float cn0) {
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++) {
            b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, cn0, 45, 90, true, true, true, false, 0, false, 0);
        }
        lm.simulateGnssStatus(b.build());
        step(0);
    }

    /** Expects the published scene/confidence attributes, the fix's iod and the broadcast iod. */
    private static void expect(AmapLocation l, int scene, int confidence, int iod) {
        assertEquals(scene + "/" + confidence + "/" + iod + "/" + iod,
                l.getOptAttr("scence") + "/" + l.getOptAttr("confidence") + "/" + l.getIod() + "/" + MessageCenter.getIod());
    }

    @Test
    public void bothVersionsTagFixesAndStopOnRelease() throws Exception {
        AmapContext.init(RuntimeEnvironment.getApplication());
        HttpServer server = TestSupport.serve(Map.of("/model/get", "27.0,6,27.0,6", "/gnss/brdc", "G01 1\nG02 2\n"));
        lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AndroidLooper looper = new AndroidLooper(Looper.getMainLooper());

        // v1
        IodDiscern v1 = new IodDiscern(2000, true, false, null);
        v1.init(looper);
        step(10);
        assertEquals("27.0,6,27.0,6", GlobalStorageSync.getString("iod_model_settings", ""));
        AmapLocation gps = fix("gps", 5, 5);
        v1.onLocationUpdate(gps);
        expect(gps, 2, 100, 2);
        AmapLocationNetwork net = (AmapLocationNetwork) fix("network", 30, 0);
        net.setRetype("3");
        net.setResubtype("2");
        v1.onLocationUpdate(net);                  // no satellites yet: fallback 1, refined to 3 by the network fix
        expect(net, 3, 90, 1);
        GnssMeasurement m = new GnssMeasurement();
        m.setCn0DbHz(40);
        List<GnssMeasurement> ms = new ArrayList<>(List.of(m, m, m, m, m, m, m, m, m, m));
        lm.simulateGnssMeasurementsEvent(new GnssMeasurementsEvent.Builder().setClock(new GnssClock()).setMeasurements(ms).build());
        step(1);
        AmapLocation net2 = fix("network", 30, 0);
        v1.onLocationUpdate(net2);                 // satellites stale, measurements fresh (and a good chip fix)
        expect(net2, 2, 100, 2);
        satellites(10, 15);
        AmapLocation gps2 = fix("gps", 30, 0);
        v1.onLocationUpdate(gps2);                 // weak satellites: covered
        expect(gps2, 1, 99, 1);
        v1.release();
        satellites(3, 40);                         // nothing listens any more: the cached list stays
        assertEquals(10, AmapContext.getSignalManager().getGnss().getAmapSatellites().size());

        // v2
        IodDiscern2 v2 = new IodDiscern2(2000, true, false, null);
        v2.init(looper);
        step(10);
        AmapLocation gps3 = fix("gps", 5, 5);
        v2.onLocationUpdate(gps3);
        expect(gps3, 2, 100, 2);
        AmapLocation net3 = fix("network", 30, 0);
        v2.onLocationUpdate(net3);                 // cached weak satellites, downloaded model: covered
        expect(net3, 1, 90, 1);
        satellites(10, 40);
        step(3);
        AmapLocation gps4 = fix("gps", 30, 0);
        v2.onLocationUpdate(gps4);
        expect(gps4, 2, 100, 2);
        v2.release();
        satellites(3, 40);
        assertEquals(10, AmapContext.getSignalManager().getGnss().getAmapSatellites().size());
        server.stop(0);
    }
}
