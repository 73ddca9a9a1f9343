/*
 * Gives the process a single, lazily created database for the uptunnel tables: count, event,
 * key_log, log and data_block. Constructing the instance opens the helper and creates the tables
 * when the database is created or upgraded. The query and write methods pass each call to the
 * helper. If the helper reports a missing table, the method logs it, starts a limited table
 * re-creation, and returns 0 or null instead of throwing.
 */
package com.amap.location.uptunnel.db;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.uptunnel.db.schema.TableSchema;

import java.util.List;

public class UpTunnelDbProvider {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built instance.
     */
    private static volatile UpTunnelDbProvider instance = null;
    private static Object instanceLock = new Object();
    private IDbHelper dbHelper;
    /**
     * Shared by every data method and never reset. Once it reaches the limit, missing-table errors
     * are only logged.
     */
    private int retryCount;

    private UpTunnelDbProvider() {
        init();
    }

    public static UpTunnelDbProvider getInstance() {
        // If construction throws, the error is logged and null is returned. Because instance stays
        // null, the next call tries to construct it again.
        try {
            if (instance == null) {
                synchronized (instanceLock) {
                    if (instance == null) {
                        instance = new UpTunnelDbProvider();
                    }
                }
            }
        } catch (Throwable e) {
            ALLog.e("DBProvider", "uptunnel database error:", e);
        }
        return instance;
    }

    protected void init() {
        // The file name is built from the process name, so a process named "app:loc" gets
        // "app:loc_uptunnel.db" and each process has its own file. The 2 is the schema version
        // handed to the helper.
        dbHelper = AmapContext.getDbManager().getDbHelper(HeaderConfig.getProcessName() + "_uptunnel.db", 2);
        dbHelper.initDb(new OnInitDbListener() {
            @Override
            public void onCreate() {
                createTables();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                // An upgrade reruns the same creation statements that onCreate uses. A downgrade
                // does nothing.
                createTables();
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
    }

    /**
     * Synchronized so that retries from several threads never run the creation statements at the
     * same time. Errors are logged and swallowed, so they cannot escape the constructor.
     */
    private synchronized void createTables() {
        try {
            if (dbHelper != null) {
                dbHelper.createTable(
                        "create table if not exists count (ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, type integer, value integer, time long)");
                dbHelper.createTable(TableSchema.getCreateTableSql("event"));
                dbHelper.createTable(TableSchema.getCreateTableSql("key_log"));
                dbHelper.createTable(TableSchema.getCreateTableSql("log"));
                dbHelper.createTable(TableSchema.getCreateTableSql("data_block"));
            }
        } catch (Exception e) {
            ALLog.e("DBProvider", "create uptunnel table error:", e);
        }
    }

    public long count(String table) {
        try {
            return dbHelper.getTotalCount(table);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        // Returns 0 both for an empty table and for a missing one, so callers cannot tell the two
        // apart.
        return 0;
    }

    public long insert(String table, AmapContentValues values) {
        try {
            return dbHelper.insert(table, values);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
        return 0;
    }

    public <T> void insertAll(String tableName, List<T> items) {
        try {
            dbHelper.insert(tableName, items);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
    }

    public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having) {
        try {
            return dbHelper.query(table, columns, selection, selectionArgs, groupBy, having);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
        // Returns null when the table is missing, so callers must check the cursor before using
        // it.
        return null;
    }

    public IAmapCursor rawQuery(String table, String sql, String[] selectionArgs) {
        try {
            return dbHelper.rawQuery(table, sql, selectionArgs);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
        return null;
    }

    public void execSql(String sql) {
        // No missing-table handling here, so any exception from the helper reaches the caller.
        dbHelper.execSQL(sql);
    }

    public int update(String table, AmapContentValues values, String whereClause, String[] whereArgs) {
        try {
            return dbHelper.update(table, values, whereClause, whereArgs);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
        return 0;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return dbHelper.delete(table, whereClause, whereArgs);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
        return 0;
    }

    // Recreates the tables after a missing-table error, at most 3 times
    private void retryCreateTables() {
        // Caps re-creation at the third missing-table error over the whole life of the instance.
        if (retryCount < 3) {
            retryCount++;
            createTables();
        }
    }

}
