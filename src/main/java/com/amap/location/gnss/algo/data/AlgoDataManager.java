package com.amap.location.gnss.algo.data;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.Downloader;
import com.amap.location.support.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 外部算法数据: a region index ([{"key", "rect": "latTop,latBottom,lngLeft,lngRight"}]) and, per
 * region, its data ({"base", "extra", "report"}), downloaded into the inner storage and kept
 * there. All loading runs on the looper.
 */
public class AlgoDataManager {
    private static final String TAG = "AlgoDataManager";
    private static final String URL = "https://gnss-algo.example/algo";
    private final AmapHandler handler;
    /**
     * The index and each region's file are kept here; only force or a missing file starts a
     * download.
     */
    private final String dir = FileUtils.getInnerStoragePath() + "/gnss/algo";
    /**
     * Replaced whole, never changed, so checkLocation on another thread can iterate it safely;
     * index order is kept, so the first matching region wins where rectangles overlap.
     */
    private volatile Map<String, RectangleFence> regions = new LinkedHashMap<>();
    /**
     * Starts with no region and not networkReady; written on the caller's thread in checkLocation
     * and on the looper in loadRegion.
     */
    private volatile AlgoData data = new AlgoData(null, null, null, null, false);

    public AlgoDataManager(AmapLooper looper) {
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        // Only the index can load now; no region is known until checkLocation finds one.
        reload(false);
    }

    public AlgoData getData() {
        return data;
    }

    /**
     * Loads the index and the current region's data from the kept files, downloading what is
     * missing, or everything when force is set.
     */
    public void reload(final boolean force) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                File index = new File(dir, "regions");
                if (force || !index.exists()) {
                    Downloader.toFile(URL + "/regions", index);
                }
                try {
                    Map<String, RectangleFence> map = new LinkedHashMap<>();
                    // A missing or malformed index, or a rect with fewer than four numbers, keeps
                    // the previous regions and is only logged.
                    JSONArray array = new JSONArray(FileUtils.readString(index));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject region = array.getJSONObject(i);
                        String[] r = region.getString("rect").split(",");
                        // Rect order is latTop, latBottom, lngLeft, lngRight, handed to
                        // RectangleFence in that order.
                        map.put(region.getString("key"), new RectangleFence(Double.parseDouble(r[0].trim()),
                                Double.parseDouble(r[1].trim()), Double.parseDouble(r[2].trim()), Double.parseDouble(r[3].trim())));
                    }
                    // Published only after the whole index parsed, so readers never see a
                    // half-built map.
                    regions = map;
                } catch (Exception e) {
                    ALLog.e(TAG, e);
                }
                // The current region reloads with the same force, so a forced reload refreshes its
                // data too.
                if (data.regionKey != null) {
                    loadRegion(data.regionKey, force);
                }
            }
        });
    }

    /**
     * True when the location lies in an indexed region. Entering another region starts loading
     * its data; until it is there the data is not networkReady. Coming from another region gives
     * false once, so the running algorithm stops and the next start loads the new region's data.
     */
    public boolean checkLocation(AmapLocation location) {
        for (Map.Entry<String, RectangleFence> e : regions.entrySet()) {
            if (e.getValue().isIn(location.getLatitude(), location.getLongitude())) {
                final String key = e.getKey();
                if (!key.equals(data.regionKey)) {
                    String previous = data.regionKey;
                    // Until the load finishes the data fields stay null and networkReady false.
                    data = new AlgoData(key, null, null, null, false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadRegion(key, false);
                        }
                    });
                    // First region since start: true, nothing ran with other data. Switching
                    // region: false this once; the next call returns true because data.regionKey
                    // now equals key.
                    return previous == null;
                }
                return true;
            }
        }
        // Outside every region, or before the index loads, the location is not covered; data keeps
        // its last region.
        return false;
    }

    private void loadRegion(String key, boolean force) {
        File file = new File(dir, "region_" + key);
        if (force || !file.exists()) {
            Downloader.toFile(URL + "/data?region=" + key, file);
        }
        try {
            JSONObject json = new JSONObject(FileUtils.readString(file));
            // Stored only if the region is still current; a load that finishes after the region
            // changed again is dropped.
            if (key.equals(data.regionKey)) {
                // base and extra are required, so a missing one fails the load and leaves data not
                // networkReady; report falls back to the region key.
                data = new AlgoData(key, json.getString("base"), json.getString("extra"), json.optString("report", key), true);
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }
}
