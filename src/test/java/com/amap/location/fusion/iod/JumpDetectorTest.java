package com.amap.location.fusion.iod;

import static org.junit.Assert.assertArrayEquals;

import com.amap.location.gnss.TestSupport;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JumpDetectorTest {

    static AmapLocation fix(String provider, double lat, double lng, long second) {
        AmapLocation l = "network".equals(provider) ? new AmapLocationNetwork() : new AmapLocation(provider);
        if (l instanceof AmapLocationNetwork) {
            ((AmapLocationNetwork) l).setCacheType("new");
        }
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setLocationUtcTime(1_700_000_000_000L + second * 1000);
        return l;
    }

    @Test
    public void jumpAndZigzagAreCounted() {
        AmapContext.init(RuntimeEnvironment.getApplication());
        // gps→gps pair, >5 km, zigzag of a gps fix, gps→network pair, >50 km
        int[] ids = {100148, 100700, 100204, 100144, 100701};
        long[] before = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            before[i] = TestSupport.count(ids[i]);
        }
        JumpDetector d = JumpDetector.getInstance();
        d.onLocation(fix("gps", 39.90, 116.4000, 0));
        d.onLocation(fix("gps", 39.90, 116.4002, 1));     // 17 m: normal
        d.onLocation(fix("gps", 39.95, 116.4002, 3));     // 5.6 km in 2 s: jump
        d.onLocation(fix("gps", 39.90, 116.4002, 5));     // straight back: zigzag
        d.onLocation(fix("network", 40.50, 116.4002, 7)); // 67 km in 2 s: jump
        long[] delta = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            delta[i] = TestSupport.count(ids[i]) - before[i];
        }
        assertArrayEquals(new long[]{2, 2, 1, 1, 1}, delta);
    }
}
