package com.amap.api.location;

/**
 * Options of an {@link AMapLocationClient}.
 */
public class AMapLocationClientOption {

    /**
     * Hight_Accuracy: network and device, the client's only mode.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /**
     * Default 2000 ms. Not checked here; the locator waits at least the strategy's minimum scan
     * interval whatever is set.
     */
    long interval = 2000;

    public AMapLocationClientOption() {
    }

    /** Interval between fixes in milliseconds. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** There is one mode, so nothing is kept. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Fixes always come with their address, so nothing is kept. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }
}
