package com.amap.location.support.db;

/**
 * Opens databases by file name and schema version.
 */
public interface IDbManager {
    IDbHelper getDbHelper(String fileName, int version);
}
