package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Response control settings of a request header.
 */
public class ResponseCtrl {
}
