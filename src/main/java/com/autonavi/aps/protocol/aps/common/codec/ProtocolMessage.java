package com.autonavi.aps.protocol.aps.common.codec;

/**
 * The encoded side of a codec: an envelope carrying body bytes.
 */
public interface ProtocolMessage {
}
