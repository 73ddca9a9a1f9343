package com.amap.location.support.db;

/**
 * Rows of a query, read forward; columns by index in the order asked for.
 */
public interface IAmapCursor {
    boolean moveToNext();

    int getInt(int column);

    long getLong(int column);

    String getString(int column);

    byte[] getBlob(int column);

    /**
     * Callers must close it, even after reading every row.
     */
    void close();
}
