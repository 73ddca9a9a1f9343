package com.amap.location.support.cloud;

import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

/**
 * Cloud settings, one JSON text per key, kept in GlobalStorageSync. A key never stored, or a value
 * that does not parse, yields the caller's default.
 */
public class AmapCloudManager {

    /**
     * The prefix keeps cloud keys apart from other keys in the same shared store.
     */
    private static final String PREFIX = "cloud_";

    private static final AmapCloudManager INSTANCE = new AmapCloudManager();

    public static AmapCloudManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the setting for key; null removes it.
     */
    public void setCloud(String key, String json) {
        GlobalStorageSync.putString(PREFIX + key, json);
    }

    String getRaw(String key) {
        return GlobalStorageSync.getString(PREFIX + key, null);
    }

    public JSONObject getCloud(String key, JSONObject def) {
        String value = getRaw(key);
        if (value == null) {
            return def;
        }
        try {
            // Any text that is not a JSON object, an array included, gives def and a log line.
            return new JSONObject(value);
        } catch (Exception e) {
            ALLog.e("AmapCloudManager", "bad cloud " + key, e);
            return def;
        }
    }

    public int getCloud(String key, int def) {
        String value = getRaw(key);
        if (value == null) {
            return def;
        }
        try {
            // Surrounding whitespace is allowed, so " 12 " gives 12, but "1.5" gives def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            ALLog.e("AmapCloudManager", "bad cloud " + key, e);
            return def;
        }
    }

    public String getCloud(String key, String def) {
        String value = getRaw(key);
        // Returned exactly as stored, with no JSON parsing.
        return value == null ? def : value;
    }
}
