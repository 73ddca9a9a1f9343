/*
 * Runs one self-rescheduling Request per listener on a handler for the caller's looper: it scans
 * cells and Wi-Fi, locates the scan, records the last non-null fix, hands fix and scan to the
 * listener, then reposts itself after the longer of the listener's interval and the strategy's
 * minimum scan interval. The requests map is guarded by the instance lock and holds at most one
 * request per listener. Removing a request sets its stopped flag, which run checks before work,
 * after locating and before reposting. The offline core is created lazily and shared by all
 * requests.
 */
package com.amap.location.networklocator;

import com.amap.location.fusion.strategy.SdkLocationStrategy;
import com.amap.location.offline.MiniOfflineCore;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The network (Wi-Fi and cell) locator. Each listener gets a fix at its interval on its own looper:
 * a scan of the device, located by the location server when the listener allows online and the
 * strategy allows the cloud, else (or when the server gives nothing) by the offline cell cache.
 * Good server fixes feed that cache.
 */
public class NetworkLocator {

    /** Accuracy (m) asked of the offline cache; loose enough for its neighbour-cell fallback. */
    private static final int OFFLINE_ACCURACY = 2000;

    /**
     * Supplies every switch and time read here: cell and Wi-Fi scanning, cloud, cache, request
     * timeout and minimum scan interval.
     */
    private final SdkLocationStrategy strategy = new SdkLocationStrategy(true);

    private final Map<NetworkLocationListener, Request> requests = new HashMap<>();

    private MiniOfflineCore offlineCore;

    /**
     * Volatile so getLastAmapLocationNetwork sees the newest value from any thread; only non-null
     * fixes are stored, so a failed attempt keeps the previous fix.
     */
    private volatile AmapLocationNetwork lastLocation;

    public synchronized void requestLocationUpdates(NetworkLocationListener listener, boolean single, AmapLooper looper) {
        if (listener == null) {
            return;
        }
        // Stops any earlier loop for this listener first; the new request's first run is posted at
        // once, not after the interval.
        removeUpdates(listener);
        Request request = new Request(listener, AmapContext.getHandlerThreadManager().createHandler(looper, null));
        requests.put(listener, request);
        request.handler.post(request);
    }

    public synchronized void removeUpdates(NetworkLocationListener listener) {
        Request request = requests.remove(listener);
        if (request != null) {
            // The flag is set as well because removeCallbacks cannot stop a run already executing;
            // that run sees the flag and neither delivers nor reposts.
            request.stopped = true;
            request.handler.removeCallbacks(request);
        }
    }

    public AmapLocationNetwork getLastAmapLocationNetwork() {
        return lastLocation;
    }

    /**
     * Synchronized so requests on different loopers share one lazily built core.
     */
    private synchronized MiniOfflineCore offline() {
        if (offlineCore == null) {
            offlineCore = new MiniOfflineCore();
        }
        return offlineCore;
    }

    /**
     * A scan of the device. Cells and access points are stamped with the wall-clock time of their
     * own measurement, derived from their elapsed-realtime timestamps.
     */
    AmapFps collectFps() {
        AmapFps fps = new AmapFps();
        long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        long elapsed = AmapContext.getPlatformStatus().getElapsedRealtime();
        if (strategy.isCellEnabled()) {
            List<AmapCell> cells = AmapContext.getSignalManager().getTelephony().getAmapCells();
            if (cells != null) {
                for (AmapCell cell : cells) {
                    // Prefers timeStamp, else lastUpdateSystemMills, both taken as
                    // elapsed-realtime ms. Example: now 1,000,000, elapsed 50,000, seen 45,000
                    // gives 995,000; a seen later than elapsed gives age 0, and a missing one
                    // gives now.
                    long seen = cell.timeStamp > 0 ? cell.timeStamp : cell.lastUpdateSystemMills;
                    cell.lastUpdateUtcMills = now - (seen > 0 ? Math.max(0, elapsed - seen) : 0);
                    fps.cells.add(cell);
                }
            }
        }
        if (strategy.isWifiEnabled()) {
            List<AmapWifi> wifis = AmapContext.getSignalManager().getWifi().getAmapWifis();
            if (wifis != null) {
                for (AmapWifi wifi : wifis) {
                    wifi.lastUpdateUtcMills = now - (wifi.timestamp > 0 ? Math.max(0, elapsed - wifi.timestamp) : 0);
                    fps.wifis.add(wifi);
                }
            }
        }
        return fps;
    }

    AmapLocationNetwork locate(AmapFps fps, boolean online) {
        // An empty scan yields null without asking the server or cache; the listener is still
        // called.
        if (fps.cells.isEmpty() && fps.wifis.isEmpty()) {
            return null;
        }
        AmapLocationNetwork location = null;
        if (online && strategy.isCloudEnabled()) {
            location = NetworkRequester.request(fps, (int) strategy.getRequestTimeout());
            if (location != null) {
                // Only server fixes are cached against their scan; cache answers are never fed
                // back.
                offline().cacheNetwork(fps, location);
            }
        }
        // The cache answers when offline, when the cloud is disabled, or when the server gave
        // nothing.
        if (location == null && strategy.isCacheEnabled()) {
            location = offline().locate(fps, OFFLINE_ACCURACY);
        }
        return location;
    }

    private class Request implements Runnable {
        final NetworkLocationListener listener;
        final AmapHandler handler;
        volatile boolean stopped;

        Request(NetworkLocationListener listener, AmapHandler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            AmapFps fps = null;
            AmapLocationNetwork location = null;
            // A failure in scanning or locating is logged; fps may then be null and location null,
            // and the listener is still called so the loop goes on.
            try {
                fps = collectFps();
                location = locate(fps, listener.isOnlayOnline());
            } catch (Exception e) {
                ALLog.e("NetworkLocator", e);
            }
            // Drops the result of a request removed while it was locating.
            if (stopped) {
                return;
            }
            if (location != null) {
                lastLocation = location;
            }
            listener.onLocationChanged(location, fps);
            if (!stopped) {
                // E.g. interval 2000 and minimum 5000 give the next run in 5000 ms; a negative
                // interval is raised to the minimum too.
                handler.postDelayed(this, Math.max(listener.getInterval(), strategy.getMinScanInterval()));
            }
        }
    }
}
