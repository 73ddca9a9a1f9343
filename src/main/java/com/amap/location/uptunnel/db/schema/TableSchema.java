package com.amap.location.uptunnel.db.schema;

/**
 * Create statements of the uptunnel tables other than count: each row holds a type, a blob value
 * and the wall-clock time it was stored.
 */
public class TableSchema {

    public static final String COL_TYPE = "type";
    public static final String COL_VALUE = "value";
    public static final String COL_TIME = "time";

    public static String getCreateTableSql(String tableName) {
        return "create table if not exists " + tableName
                + " (ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, type integer, value blob, time long)";
    }
}
