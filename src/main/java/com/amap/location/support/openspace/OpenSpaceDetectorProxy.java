package com.amap.location.support.openspace;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;

/**
 * 开阔空间检测: open sky is assumed after 3 GPS fixes in a row with accuracy of 15 m or better,
 * the last one at most 10 s old. Any other GPS or indoor fix, or a change of the app scene,
 * starts the count again; network fixes leave it alone.
 */
public class OpenSpaceDetectorProxy {
    private int goodGpsCount;
    private long lastGoodTime;
    /**
     * Starts at -1, so the first sceneChanged with any other value resets the count.
     */
    private int scene = -1;

    /**
     * Fixes of 5, 8 and 15 m, the last at elapsed 100 s, give open space until 110 s.
     */
    public synchronized boolean isOpenSpace() {
        return goodGpsCount >= 3
                && AmapContext.getPlatformStatus().getElapsedRealtime() - lastGoodTime <= 10 * 1000;
    }

    public synchronized void updateStatus(AmapLocation location) {
        String provider = location.getProvider();
        // Exactly 15 m still counts. A null provider matches neither branch.
        if ("gps".equals(provider) && location.getAccuracy() <= 15) {
            goodGpsCount++;
            lastGoodTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        } else if ("gps".equals(provider) || "indoor".equals(provider)) {
            goodGpsCount = 0;
        }
    }

    public synchronized void sceneChanged(int scene) {
        if (scene != this.scene) {
            this.scene = scene;
            goodGpsCount = 0;
        }
    }
}
