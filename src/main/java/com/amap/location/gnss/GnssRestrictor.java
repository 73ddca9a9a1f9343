/*
 * A singleton that checks GNSS fixes against rectangular fences loaded from a file and returns 1,
 * 2 or 3. init reads the cloud "restrictor" config and, when enabled, builds a FenceLoader. The
 * loader's parseFence fills two parallel lists, GPS fences and their paired network fences, and
 * sets ready. checkLocation passes every fix to the loader first. When a fix is inside a GPS
 * fence, it needs a network location no older than FENCE_INTERVAL. Without one, it requests
 * cache-only network updates and returns 3. When the network location is inside the paired fence,
 * it reports and returns 1. Otherwise it removes the network updates and returns 2.
 */
package com.amap.location.gnss;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.security.Base64;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class GnssRestrictor {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish the fully built
     * object.
     */
    private static volatile GnssRestrictor instance = null;
    private static Object instanceLock = new Object();
    private FenceLoader fenceLoader;
    private volatile boolean ready = false;
    private AmapLocation networkLocation = null;
    /**
     * Index i here pairs with index i in networkFences. parseFence adds to both lists together,
     * and ready requires equal sizes.
     */
    private List<RestrictorFence> fences = new ArrayList<>();
    private List<RestrictorFence> networkFences = new ArrayList<>();
    /**
     * checkLocation holds the read side while it scans both lists.
     */
    private final ReentrantReadWriteLock fenceLock = new ReentrantReadWriteLock();
    /**
     * The elapsed-realtime timestamp, in ms, of the last correct network fix. It is compared
     * against FENCE_INTERVAL.
     */
    private long lastFixTime;
    private AmapLooper looper;
    /**
     * 标记是否已经请求了 定位更新
     */
    private boolean networkRequested;
    /**
     * 30000 ms. A network fix older than this counts as stale.
     */
    private static final long FENCE_INTERVAL = 1000 * 30;
    private String fenceUrl = "https://gnss-fence.example/gnss-2fence";
    private boolean enabled;


    /**
     * Keeps only correct fixes, and records the time each one is stored.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(8) {
        @Override
        public void onLocationChanged(AmapLocationNetwork amapLocation, AmapFps fps) {
            if (amapLocation != null && amapLocation.isCorrect()) {
                networkLocation = amapLocation;
                lastFixTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            }
        }
    };


    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * from both constructing it.
     */
    public static GnssRestrictor getInstance() {
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new GnssRestrictor();
                }
            }
        }
        return instance;
    }

    private GnssRestrictor() {
    }

    private void removeNetworkUpdates(){
        if (networkRequested) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
            ALLog.i("gnssres", "removeUpdatesGnssRestrictor");
        }
        // Cleared even when nothing was registered.
        networkRequested = false;
    }

    public int checkLocation(AmapLocation gpsLocation) {
        // enabled becomes true only through init with the cloud flag on, so every call before that
        // returns 2.
        if (!enabled) {
            return 2;
        }
        if (fenceLoader != null) {
            //需要将定位结果,传递给点围栏
            fenceLoader.onLocationChanged(gpsLocation);
        }

        if (!ready) {//云控关闭，或者文件不存在等问题
            return 2;
        }

        if (gpsLocation == null) {
            return 2;
        }

        try {
            fenceLock.readLock().lock();
            // A matching fence returns only on a stale network fix or a network hit. Otherwise the
            // scan goes on to the next fence.
            for (int i = 0; i < fences.size(); i++) {
                if (fences.get(i).isIn(gpsLocation.getLatitude(), gpsLocation.getLongitude())) {
                    // For example, with lastFixTime 100000 and a current time of 130000, the 30000
                    // ms difference is stale because the test is >=.
                    if (networkLocation == null || AmapContext.getPlatformStatus().getElapsedRealtime() - lastFixTime >= FENCE_INTERVAL) {
                        //30秒以前都没有网络定位结果，要去请求一下
                        if (!networkRequested) {//还未请求
                            networkRequested = true;
                            ALLog.i("gnssres","gps in fence request network");
                            AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, looper);
                            // Both branches return 3. The request is only issued the first time.
                            return 3;
                        } else {
                            ALLog.i("gnssres","network unavailable:" + (AmapContext.getPlatformStatus().getElapsedRealtime() - lastFixTime) / 1000);
                            return 3;
                        }
                    }
                    // The bounds check guards the pairing. A network fix outside the paired fence
                    // lets the loop continue.
                    if (networkFences.size() > i) {
                        //找到对应的网络围栏
                        if (networkFences.get(i).isIn(networkLocation.getLatitude(), networkLocation.getLongitude())) {//在围栏内，直接返回结果
                            UpTunnel.reportBlockData(100771, networkFences.get(i).md5Id.getBytes());
                            return 1;
                        }
                    }
                }
            }
        } finally {
            fenceLock.readLock().unlock();
        }

        // Reached when no fence produced 3 or 1. Network updates are dropped so the listener is
        // registered only while needed.
        removeNetworkUpdates();

        return 2;
    }

    public void init(AmapLooper looper, boolean gnssWorking) {
        // When GNSS is not working, enabled stays false and checkLocation always returns 2.
        if (!gnssWorking) {
            return;
        }
        try {
            // A config without "enable" counts as disabled. If reading throws, the setup below
            // still runs with the current enabled value.
            JSONObject json = AmapCloudManager.getInstance().getCloud("restrictor", new JSONObject());
            enabled = json.optBoolean("enable", false);
            if (!enabled) {
                ALLog.i("110153", "cloud enable is close");
                return;
            }
            // The cloud config can override the default fence URL.
            fenceUrl = json.optString("url", fenceUrl);
        } catch (Exception e) {
            ALLog.d(e);
        }

        this.looper = looper;

        // 30000 * 2 / 3 gives 20000 ms, which is below the 30000 ms freshness window used in
        // checkLocation.
        networkListener.setInterval((int) (FENCE_INTERVAL * 2 / 3));
        networkListener.setOnlayOnline(false);//不进行在线的网络请求，只看缓存

        String path = FileUtils.getInnerStoragePath() + "/fences/restrictor";

        // Only parseFence sets ready back to true, so checkLocation returns 2 until a file has
        // been parsed.
        ready = false;

        fenceLoader = new FenceLoader("GnssRestrictor", path, looper) {
            @Override //文件url
            public String getUrl() {
                return fenceUrl;
            }

            @Override  //判空是空间围栏 还是 城市围栏
            public boolean isCityFence() {
                // Always true for this loader.
                return true;
            }

            @Override //文件解析
            public void parseFence(File file, AmapLocation location) {
                if (file == null) {
                    UpTunnel.reportEvent(110153, "file is null".getBytes());
                    return;
                }
                String fileString = FileUtils.readString(file);

                if (TextUtils.isEmpty(fileString)) {
                    ALLog.i("110153", "file read is null");
                    return;
                }

                try {
                    // The file is a JSON array of objects, each with Base64 rectangles under "gps"
                    // and "net" and an id under "md5id".
                    JSONArray jsonArray = new JSONArray(fileString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A per-entry catch lets one bad entry be skipped while the rest still
                        // load.
                        try {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            RestrictorFence gpsFence = RestrictorFence.parseRect(jsonObject.optString("gps", null));
                            RestrictorFence netFence = RestrictorFence.parseRect(jsonObject.optString("net", null));
                            netFence.md5Id = jsonObject.optString("md5id", "");
                            // A pair is added only when the GPS rectangle parsed, so both lists
                            // grow together.
                            if (gpsFence != null) {
                                fences.add(gpsFence);
                                networkFences.add(netFence);
                            }
                        } catch (Exception e) {
                            ALLog.d(e);
                        }
                    }
                    // ready needs at least one fence and lists of equal length.
                    if (fences.size() > 0) {
                        if (fences.size() == networkFences.size()) {
                            ready = true;
                        }
                    }
                    ALLog.i("110153", "is ready: " + ready + "," + fences.size() + "," + HeaderConfig.getAdCode());

                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        };
    }

    static class RestrictorFence extends RectangleFence {
        public String md5Id = "";

        public RestrictorFence(double latTop, double latBottom, double lngLeft, double lngRight) {
            super(latTop, latBottom, lngLeft, lngRight);
        }

        /**
         * Decodes the text into "latTop,latBottom,lngLeft,lngRight". For example, "40.1, 39.9,
         * 116.2, 116.5" gives latTop 40.1 and lngRight 116.5. Fields after the fourth are ignored.
         * Fewer than four fields, or a value that cannot be parsed, gives null.
         */
        private static RestrictorFence parseRect(String encoded) {
            RestrictorFence rectangleFence = null;
            if (TextUtils.isEmpty(encoded)) {
                return null;
            }
            try {
                byte[] bounds = Base64.decode(encoded, 2);
                String rectText =  new String(bounds);
                String[] rectArr = rectText.split(",");
                if (rectArr.length >= 4){
                    double latTop = Double.parseDouble(rectArr[0].trim());
                    double latBottom = Double.parseDouble(rectArr[1].trim());
                    double lngLeft = Double.parseDouble(rectArr[2].trim());
                    double lngRight = Double.parseDouble(rectArr[3].trim());
                    rectangleFence = new RestrictorFence(latTop, latBottom, lngLeft, lngRight);
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
            return rectangleFence;
        }
    }
}
