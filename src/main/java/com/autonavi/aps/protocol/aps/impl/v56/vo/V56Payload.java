/*
 * Plain holder with no logic of its own: each of the four fields is read and written only through
 * its getter and setter, and nothing checks or links them, so a payload may hold a body while its
 * header, params or status are still null. Implementing both ProtocolData and ResultModel lets one
 * object pass through code typed on either interface.
 */
package com.autonavi.aps.protocol.aps.impl.v56.vo;

import com.autonavi.aps.protocol.aps.common.codec.ProtocolData;
import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.impl.v56.codec.V56Request;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage.RequestHeader;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage.RequestParams;
import com.autonavi.aps.protocol.aps.request.model.result.ResultModel;

/**
 * A v56 request as objects: envelope header and params, the body, and the codec status.
 */
public class V56Payload implements ProtocolData, ResultModel {
    private RequestHeader header;
    private RequestParams params;
    private V56Request body;
    private Status status;

    public RequestHeader getHeader() { return header; }
    public void setHeader(RequestHeader header) { this.header = header; }
    public RequestParams getParams() { return params; }
    public void setParams(RequestParams params) { this.params = params; }
    public V56Request getBody() { return body; }
    public void setBody(V56Request body) { this.body = body; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
}
