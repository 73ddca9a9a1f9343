package com.amap.location.support.util;

import com.amap.location.support.cloud.AmapCloudManager;

/**
 * Plain-text SDK settings from the cloud store.
 */
public class CloudSdkUtils {

    public static String getConfig(String key, String def) {
        // Nothing is cached here; every call asks the cloud store.
        return AmapCloudManager.getInstance().getCloud(key, def);
    }
}
