package com.autonavi.aps.protocol.aps.request.model.result;

/**
 * What a codec makes from a request model: the payload to encode.
 */
public interface ResultModel {
}
