package com.amap.api.location;

/**
 * Receives the fixes (or errors) that an {@link AMapLocationClient} produces.
 */
public interface AMapLocationListener {
    /**
     * Called on the main thread for fixes and errors alike; check getErrorCode before reading the
     * position.
     */
    void onLocationChanged(AMapLocation aMapLocation);
}
