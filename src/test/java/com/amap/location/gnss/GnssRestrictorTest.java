package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.nl.NetworkLocationListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GnssRestrictorTest {

    static AmapLocation fix(AmapLocation l, double lat, double lng) {
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        return l;
    }

    private static String rect(String bounds) {
        return Base64.getEncoder().encodeToString(bounds.getBytes());
    }

    @Test
    public void networkFixDecidesInsideAFencePair() throws Exception {
        AmapContext.init(RuntimeEnvironment.getApplication());
        // latTop, latBottom, lngLeft, lngRight
        HttpServer server = TestSupport.serve(Map.of("/gnss-2fence", "[{\"gps\":\"" + rect("31.30,31.10,121.40,121.60")
                + "\",\"net\":\"" + rect("31.35,31.05,121.35,121.65") + "\",\"md5id\":\"f1\"}]"));
        AmapCloudManager.getInstance().setCloud("restrictor", "{\"enable\":true}");
        GnssRestrictor restrictor = GnssRestrictor.getInstance();
        restrictor.init(new AndroidLooper(Looper.getMainLooper()), true);
        AmapLocation in = fix(new AmapLocation("gps"), 31.2, 121.5);

        assertEquals(2, restrictor.checkLocation(in));  // starts the fence download
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, restrictor.checkLocation(in));
        assertEquals(3, restrictor.checkLocation(in));
        // The restrictor asks for cache-only network fixes; its listener gets one as the locator delivers it.
        Field f = GnssRestrictor.class.getDeclaredField("networkListener");
        f.setAccessible(true);
        ((NetworkLocationListener) f.get(restrictor)).onLocationChanged(
                (AmapLocationNetwork) fix(new AmapLocationNetwork(), 31.32, 121.38), null);
        assertEquals(1, restrictor.checkLocation(in));
        List<byte[]> blocks = TestSupport.blocks(100771);
        assertEquals("f1", new String(blocks.get(blocks.size() - 1)));
        assertEquals(2, restrictor.checkLocation(fix(new AmapLocation("gps"), 31.32, 121.5)));
        server.stop(0);
    }
}
