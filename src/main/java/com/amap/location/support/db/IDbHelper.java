package com.amap.location.support.db;

import java.util.List;

/**
 * One database file. Every operation on a missing table throws TableNotExistException.
 */
public interface IDbHelper {
    /**
     * Call this first: a file opened by any other call is stamped with the version without telling
     * a listener.
     */
    void initDb(OnInitDbListener listener);

    void createTable(String sql);

    long getTotalCount(String table);

    long insert(String table, AmapContentValues values);

    /**
     * Inserts each AmapContentValues item in one transaction.
     */
    <T> void insert(String table, List<T> items);

    IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having);

    /**
     * SqliteDbHelper ignores table here, and sql alone is run.
     */
    IAmapCursor rawQuery(String table, String sql, String[] selectionArgs);

    void execSQL(String sql);

    int update(String table, AmapContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);
}
