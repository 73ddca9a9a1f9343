/*
 * Process-wide singleton that holds string parameters in a concurrent map, so puts and gets from
 * any thread need no extra locking.
 */
package com.amap.location.support.nl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extra parameters sent with network location requests, e.g. "iod" = "iod,confidence".
 */
public class NetworkLocatorParam {

    private static final NetworkLocatorParam INSTANCE = new NetworkLocatorParam();

    private final Map<String, String> params = new ConcurrentHashMap<>();

    public static NetworkLocatorParam getInstance() {
        return INSTANCE;
    }

    /**
     * ConcurrentHashMap rejects null values, so a null value is turned into a removal of the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public String get(String key) {
        return params.get(key);
    }
}
