package com.autonavi.aps.protocol.aps.common.constant;

/**
 * EncryptException carries no message and no cause.
 */
public interface Constant {
    /**
     * Marks a failure to encrypt a serialized body.
     */
    class EncryptException extends Exception {
    }
}
