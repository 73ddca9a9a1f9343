/*
 * Hands out one cached SqliteDbHelper per file name, with synchronized access to the map.
 */
package com.amap.location.support.db;

import java.util.HashMap;
import java.util.Map;

/**
 * IDbManager over Android's SQLite; one helper per file name.
 */
public class SqliteDbManager implements IDbManager {

    private final Map<String, IDbHelper> helpers = new HashMap<>();

    @Override
    public synchronized IDbHelper getDbHelper(String fileName, int version) {
        IDbHelper helper = helpers.get(fileName);
        // The first call's version wins: a later call for the same file with another version gets
        // the existing helper.
        if (helper == null) {
            helper = new SqliteDbHelper(fileName, version);
            helpers.put(fileName, helper);
        }
        return helper;
    }
}
