package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * A new-API cell of type 5.
 */
public class ApiCellType5 extends ApiCellType3 {
}
