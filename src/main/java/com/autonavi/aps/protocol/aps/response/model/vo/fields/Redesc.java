package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result description codes; LICENSE_LIMIT and KEY_LIMIT are limit codes.
 */
public enum Redesc {
    OK(0), LICENSE_LIMIT(1), KEY_LIMIT(2);

    private final Short code;

    Redesc(int code) {
        this.code = (short) code;
    }

    public Short getCode() {
        return code;
    }
}
