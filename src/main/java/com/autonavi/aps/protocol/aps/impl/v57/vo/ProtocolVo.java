/*
 * Plain holder for a v57 request with the same shape as V56Payload, but the envelope header and
 * params are named options and properties, so code moving between the two versions must use
 * different getters. Nothing here sets a default or checks the fields; each stays null until its
 * setter is called.
 */
package com.autonavi.aps.protocol.aps.impl.v57.vo;

import com.autonavi.aps.protocol.aps.common.codec.ProtocolData;
import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage.RequestHeader;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage.RequestParams;
import com.autonavi.aps.protocol.aps.request.model.result.ResultModel;

/**
 * A v57 request as objects: envelope options (header) and properties (params), the body, and
 * the codec status.
 */
public class ProtocolVo implements ProtocolData, ResultModel {
    private RequestHeader options;
    private RequestParams properties;
    /**
     * Holds the V57Request body, whose own read and write turn it into and out of bytes.
     */
    private V57Request body;
    private Status status;

    public RequestHeader getOptions() { return options; }
    public void setOptions(RequestHeader options) { this.options = options; }
    public RequestParams getProperties() { return properties; }
    public void setProperties(RequestParams properties) { this.properties = properties; }
    public V57Request getBody() { return body; }
    public void setBody(V57Request body) { this.body = body; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
}
