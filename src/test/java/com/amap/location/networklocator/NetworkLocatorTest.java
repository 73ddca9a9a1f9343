/*
 * Exercises NetworkLocator end to end on ScanFixture's scan. An online request gets a fix from the
 * location server, a cache-only request made after the server stops gets the cached record, and
 * removing a listener stops deliveries. Each listener pushes the fix and its delivering thread
 * into a blocking queue. The test can then wait up to 10 s for an answer and check that it arrived
 * on the listener's own HandlerThread rather than on the test thread.
 */
package com.amap.location.networklocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.HandlerThread;

import com.amap.location.handler.AndroidLooper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.nl.NetworkLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import locserver.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLocatorTest {

    /**
     * Each entry pairs the delivered fix with Thread.currentThread() at delivery time. The queue
     * lets the test thread block in poll while the listener thread adds.
     */
    private final BlockingQueue<Object[]> delivered = new LinkedBlockingQueue<>();

    /**
     * The flag passes straight to the NetworkLocationListener constructor: 64 for the online
     * request, 8 for the cache-only one. Both use a 1000 ms interval.
     */
    private NetworkLocationListener listener(int flag, boolean online) {
        NetworkLocationListener l = new NetworkLocationListener(flag) {
            @Override
            public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
                delivered.add(new Object[]{location, Thread.currentThread()});
            }
        };
        l.setInterval(1000);
        l.setOnlayOnline(online);
        return l;
    }

    @Test
    public void deliversServerThenCachedFixesOnTheListenersLooper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationServer server = ScanFixture.start(app);
        // A separate thread lets assertSame prove that delivery happens on the looper passed to
        // requestLocationUpdates.
        HandlerThread thread = new HandlerThread("listener");
        thread.start();
        AndroidLooper looper = new AndroidLooper(thread.getLooper());
        NetworkLocator locator = AmapContext.getNetworkLocator();

        NetworkLocationListener online = listener(64, true);
        locator.requestLocationUpdates(online, false, looper);
        // poll returns null after 10 s with no delivery, and the got[0] access below then throws.
        Object[] got = delivered.poll(10, TimeUnit.SECONDS);
        // The listener is removed and the server stopped right after the first fix, before any
        // checks. The later cache-only request therefore cannot reach the server.
        locator.removeUpdates(online);
        server.stop();
        AmapLocationNetwork fix = (AmapLocationNetwork) got[0];
        assertSame(thread, got[1]);
        // the access point is known, so its position wins over the cell's
        assertEquals(39.909, fix.getLatitude(), 1e-6);
        assertEquals(40, fix.getAccuracy(), 0);
        assertEquals("5", fix.getRetype());
        assertEquals("东城区", fix.getDistrict());
        // The locator keeps the delivered fix itself, not a copy, as its last network fix.
        assertSame(fix, locator.getLastAmapLocationNetwork());

        // cache only, server gone: the cell's cached record answers
        NetworkLocationListener cacheOnly = listener(8, false);
        locator.requestLocationUpdates(cacheOnly, false, looper);
        // A timeout makes poll return null, and the [0] access then fails the test.
        AmapLocationNetwork cached = (AmapLocationNetwork) delivered.poll(10, TimeUnit.SECONDS)[0];
        assertEquals("mini", cached.getCacheType());
        assertEquals(39.909, cached.getLatitude(), 1e-6);

        // removed: no further delivery, though the clock moves past the interval (at least 1.5 s)
        locator.removeUpdates(cacheOnly);
        delivered.clear();
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(2));
        // Waiting one more second on the real clock catches any delivery still in flight from the
        // listener thread.
        assertNull(delivered.poll(1, TimeUnit.SECONDS));
        thread.quit();
    }
}
