package com.autonavi.aps.protocol.aps.common.enums;

/**
 * Outcome of a codec step, stored on the message or payload it produced.
 */
public enum Status {
    /**
     * Only error outcomes are listed. A message's status stays null until one is set.
     */
    REQ_ENC_ERROR, RES_ENC_ERROR, RES_DEC_ERROR
}
