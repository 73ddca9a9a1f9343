package com.amap.location.support.db;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column values of one row: String, Integer, Long, byte[] or null.
 */
public class AmapContentValues {

    /**
     * LinkedHashMap keeps put order; putting a key again replaces its value in place.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public AmapContentValues put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
