package com.amap.location.type.location;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base location type: its kind (14 and 15 are sub-locations), the place semantics and optional
 * attributes by name.
 */
public class Location {

    private int type;

    private String semantics;

    /**
     * ConcurrentHashMap rejects null values, which is why putOptAttr removes the key on null. A
     * null key still throws NullPointerException.
     */
    private final Map<String, Object> optAttrs = new ConcurrentHashMap<>();

    public int getType() {
        return type;
    }

    public String getSemantics() {
        return semantics;
    }

    public void setSemantics(String semantics) {
        this.semantics = semantics;
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public void putOptAttr(String key, Object value) {
        if (value == null) {
            optAttrs.remove(key);
        } else {
            optAttrs.put(key, value);
        }
    }

    public Object getOptAttr(String key) {
        return optAttrs.get(key);
    }

    public boolean has(String key) {
        return optAttrs.containsKey(key);
    }

    /**
     * The attribute as a long when it is a number, else def.
     */
    public long getOptAttrLong(String key, long def) {
        Object value = optAttrs.get(key);
        // Fractions are cut off, so 2.9 gives 2. A numeric string is not a Number, so it gives
        // def.
        return value instanceof Number ? ((Number) value).longValue() : def;
    }
}
