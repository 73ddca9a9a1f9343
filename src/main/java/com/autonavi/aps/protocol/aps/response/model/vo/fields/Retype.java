package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result type: CITY for limit codes, FAILUR for other failures.
 */
public enum Retype {
    FAILUR(0), CITY(1);

    private final Byte code;

    Retype(int code) {
        this.code = (byte) code;
    }

    public Byte getCode() {
        return code;
    }
}
