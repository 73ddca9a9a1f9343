package com.autonavi.aps.protocol.aps.common.codec;

/**
 * The decoded side of a codec: a payload holding the request body as objects.
 */
public interface ProtocolData {
}
