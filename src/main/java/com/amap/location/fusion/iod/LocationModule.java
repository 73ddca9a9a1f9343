package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;

/**
 * Per-location modules of the fusion pipeline.
 */
public class LocationModule {

    /**
     * A module created with a looper. Every output fix goes through onLocationUpdate, which may
     * annotate it; fixes that are not output go through onLocationIgnored, network fixes through
     * onNetworkLocation.
     */
    public interface Processor {
        void init(AmapLooper looper);

        void setIgnoreNavi(boolean ignoreNavi);

        void release();

        void reset();

        /**
         * A module may annotate the location in place, so whoever sees it after this call sees the
         * change.
         */
        void onLocationUpdate(AmapLocation location);

        /**
         * Only for fixes that are not output; an output fix goes to onLocationUpdate instead.
         */
        void onLocationIgnored(AmapLocation location);

        void onNetworkLocation(AmapLocation location, boolean calibrate);
    }
}
