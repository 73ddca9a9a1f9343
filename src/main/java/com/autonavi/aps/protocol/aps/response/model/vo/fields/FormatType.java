package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Format of the response body.
 */
public enum FormatType {
    XML
}
