package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * A new-API cell of type 4.
 */
public class ApiCellType4 extends ApiCellType3 {
}
