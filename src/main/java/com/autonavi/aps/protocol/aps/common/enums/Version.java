package com.autonavi.aps.protocol.aps.common.enums;

/**
 * Protocol version of a request; only versions above 3.0 are recorded in the request params.
 */
public enum Version {
    /**
     * toFloat gives 3.0 for V30 and 0 for UNKNOWN, so UNKNOWN ranks lowest in a numeric
     * comparison.
     */
    UNKNOWN(0f), V30(3.0f);

    private final float value;

    Version(float value) {
        this.value = value;
    }

    public float toFloat() {
        return value;
    }
}
