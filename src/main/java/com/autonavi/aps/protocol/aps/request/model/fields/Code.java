package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * A coded value of a request model (a type, mode or source), sent as its byte code.
 */
public class Code {
    private final byte code;

    /**
     * Keeps the low eight bits only. 300 becomes 44, 200 becomes -56.
     */
    public Code(int code) {
        this.code = (byte) code;
    }

    public Byte getCode() {
        return code;
    }

    public byte toByte() {
        return code;
    }
}
