/*
 * Drives GnssRestrictor through its fence download and its network-fix check, using a loopback
 * file server for the fences. Before that, the network locator makes one online request against
 * ScanFixture's location server so that later cache-only lookups have a record to return.
 * checkLocation is called repeatedly, with the main looper idled between calls. Its code moves as
 * each asynchronous step finishes: 2 when the download starts, 3 while a cache-only fix is
 * pending, and 1 once that fix falls inside the fence pair. The fence set's md5id is then read
 * back from UpTunnel block type 100771.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.networklocator.ScanFixture;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.nl.NetworkLocationListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import locserver.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class GnssRestrictorTest {

    /**
     * Sets position and a fixed 20 m accuracy on the given location and returns the same object,
     * so a fix can be built inline.
     */
    static AmapLocation fix(AmapLocation l, double lat, double lng) {
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        return l;
    }

    /**
     * Fence bounds are sent Base64-encoded inside the fence JSON. The default charset is enough
     * here because the bounds are plain ASCII digits, commas and dots.
     */
    private static String rect(String bounds) {
        return Base64.getEncoder().encodeToString(bounds.getBytes());
    }

    @Test
    public void networkFixDecidesInsideAFencePair() throws Exception {
        // The device's cell is learnt once from the location server stand-in into the offline cache.
        LocationServer locServer = ScanFixture.start(RuntimeEnvironment.getApplication());
        // This listener ignores what it receives. Its only job is to make the locator run one
        // online request.
        NetworkLocationListener learn = new NetworkLocationListener(64) {
            @Override
            public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
            }
        };
        // Online mode lets this one request reach the location server.
        learn.setOnlayOnline(true);
        AmapContext.getNetworkLocator().requestLocationUpdates(learn, false, new AndroidLooper(Looper.getMainLooper()));
        // Idling runs the request to completion before the listener is removed and the server
        // stopped. Without it, nothing would have been learnt.
        shadowOf(Looper.getMainLooper()).idle();
        AmapContext.getNetworkLocator().removeUpdates(learn);
        locServer.stop();
        // latTop, latBottom, lngLeft, lngRight; the network fence holds the cached fix (39.909, 116.3978)
        HttpServer server = TestSupport.serve(Map.of("/gnss-2fence", "[{\"gps\":\"" + rect("39.95,39.85,116.35,116.45")
                + "\",\"net\":\"" + rect("39.96,39.84,116.34,116.46") + "\",\"md5id\":\"f1\"}]"));
        // The restrictor reads its enable switch from the "restrictor" cloud setting, so this has
        // to be set before init.
        AmapCloudManager.getInstance().setCloud("restrictor", "{\"enable\":true}");
        GnssRestrictor restrictor = GnssRestrictor.getInstance();
        restrictor.init(new AndroidLooper(Looper.getMainLooper()), true);
        AmapLocation in = fix(new AmapLocation("gps"), 39.9, 116.4);

        assertEquals(2, restrictor.checkLocation(in));  // starts the fence download
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, restrictor.checkLocation(in));  // asks the locator for cache-only fixes
        assertEquals(3, restrictor.checkLocation(in));
        shadowOf(Looper.getMainLooper()).idle();  // the locator answers from its offline cache
        assertEquals(1, restrictor.checkLocation(in));
        // The newest block of this type holds the fence set's md5id as plain bytes.
        List<byte[]> blocks = TestSupport.blocks(100771);
        assertEquals("f1", new String(blocks.get(blocks.size() - 1)));
        // A longitude of 116.5 lies east of both right edges, 116.45 and 116.46, and this fix gets
        // code 2 again.
        assertEquals(2, restrictor.checkLocation(fix(new AmapLocation("gps"), 39.9, 116.5)));
        server.stop(0);
    }
}
