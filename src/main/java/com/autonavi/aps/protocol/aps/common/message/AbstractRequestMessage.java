/*
 * Base envelope for encoded requests, carrying the Status a codec step records on it; status stays
 * null until it is set.
 */
package com.autonavi.aps.protocol.aps.common.message;

import com.autonavi.aps.protocol.aps.common.codec.ProtocolMessage;
import com.autonavi.aps.protocol.aps.common.enums.Status;

public abstract class AbstractRequestMessage implements ProtocolMessage {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
