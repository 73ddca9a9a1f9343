package com.autonavi.aps.protocol.aps.common.codec;

import com.autonavi.aps.protocol.aps.request.model.result.ResultModel;

/**
 * A request codec: payload to message, message to payload, and request model to payload. Each
 * protocol version converts only its own request model, so the two model conversions are
 * unsupported unless overridden.
 */
public abstract class ProtocolCodec {
    public abstract ProtocolMessage encode(ProtocolData data);

    public abstract ProtocolData decode(ProtocolMessage message);

    /**
     * This fails unless the codec for the model's version overrides it.
     */
    public ResultModel convert(com.autonavi.aps.protocol.aps.request.model.request.RequestModel model) {
        throw new UnsupportedOperationException();
    }

    /**
     * This takes the input RequestModel, a different type from the one convert takes. It also
     * fails unless overridden.
     */
    public ResultModel encode(com.autonavi.aps.protocol.aps.request.model.input.RequestModel model) {
        throw new UnsupportedOperationException();
    }
}
