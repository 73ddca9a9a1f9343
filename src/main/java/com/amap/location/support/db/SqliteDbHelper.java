/*
 * Every operation first calls db(), which opens the file lazily through ApplicationHolder's
 * Context and runs the version callbacks. It then does its work inside a try that sends
 * SQLiteException through map. db(), initDb and the helper instance share the open database, so
 * the synchronized db() decides when reopening happens.
 */
package com.amap.location.support.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amap.location.platform.ApplicationHolder;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * IDbHelper over one SQLite file in the app's database folder. The stored user_version is the
 * schema version. SQLite's "no such table" error becomes TableNotExistException.
 */
public class SqliteDbHelper implements IDbHelper {

    private final String fileName;
    private final int version;
    /**
     * Opened lazily; db() reopens it when it has been closed or when the Context resolves the file
     * name to another path.
     */
    private SQLiteDatabase db;
    /**
     * Set by initDb and read only at the moment db() opens the file.
     */
    private OnInitDbListener listener;

    public SqliteDbHelper(String fileName, int version) {
        this.fileName = fileName;
        this.version = version;
    }

    /**
     * The open database. A file that is not open yet (or whose Context moved, as between hosts)
     * is opened and brought to the version through the listener given to initDb.
     */
    private synchronized SQLiteDatabase db() {
        File file = ApplicationHolder.getContext().getDatabasePath(fileName);
        // Three cases lead to an open: never opened, closed since, or the file path now differs
        // from the open one.
        if (db == null || !db.isOpen() || !file.getPath().equals(db.getPath())) {
            // Makes the databases folder first, because openOrCreateDatabase opens a file path
            // whose folder may not exist yet.
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // A freshly created file has user_version 0, which is why 0 means create; for example
            // stored 2 with version 3 calls onUpgrade(2, 3), and stored 4 with version 3 calls
            // onDowngrade(4, 3).
            int old = db.getVersion();
            // No callback runs when the versions match or no listener was given; either way the
            // version is written below.
            if (old != version && listener != null) {
                if (old == 0) {
                    listener.onCreate();
                } else if (old < version) {
                    listener.onUpgrade(old, version);
                } else {
                    listener.onDowngrade(old, version);
                }
            }
            // Written after the callback, so the file records the new version only once the
            // callback has returned.
            db.setVersion(version);
        }
        return db;
    }

    @Override
    public synchronized void initDb(OnInitDbListener listener) {
        // The listener must be set before db() opens the file; if another method opened it
        // earlier, this call finds it already open and no callback runs.
        this.listener = listener;
        db();
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw map(e)"; any other
     * SQLiteException comes back unchanged, and String.valueOf turns a null message into "null" so
     * contains() cannot fail.
     */
    private static RuntimeException map(SQLiteException e) {
        String msg = String.valueOf(e.getMessage());
        if (msg.contains("no such table")) {
            return new TableNotExistException(msg, e);
        }
        return e;
    }

    @Override
    public void createTable(String sql) {
        // Plain execSQL, so creating a table that already exists raises an error unless the SQL
        // says IF NOT EXISTS.
        execSQL(sql);
    }

    @Override
    public long getTotalCount(String table) {
        try {
            return DatabaseUtils.queryNumEntries(db(), table);
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public long insert(String table, AmapContentValues values) {
        try {
            // insertOrThrow throws on failure instead of returning -1, so a missing table reaches
            // map.
            return db().insertOrThrow(table, null, toContentValues(values));
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public <T> void insert(String table, List<T> items) {
        SQLiteDatabase database = db();
        try {
            // All rows commit together: if one insert throws, setTransactionSuccessful is skipped
            // and endTransaction rolls the whole list back.
            database.beginTransaction();
            try {
                for (T item : items) {
                    // Items must be AmapContentValues; any other element type fails the cast and
                    // the batch rolls back.
                    database.insertOrThrow(table, null, toContentValues((AmapContentValues) item));
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having) {
        try {
            // orderBy is null, so rows come back in whatever order SQLite returns them.
            Cursor cursor = db().query(table, columns, selection, selectionArgs, groupBy, having, null);
            // Runs the statement here: a cached statement meets a dropped table only when it runs.
            cursor.getCount();
            return new SqliteCursor(cursor);
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public IAmapCursor rawQuery(String table, String sql, String[] selectionArgs) {
        try {
            return new SqliteCursor(db().rawQuery(sql, selectionArgs));
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public void execSQL(String sql) {
        try {
            db().execSQL(sql);
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public int update(String table, AmapContentValues values, String whereClause, String[] whereArgs) {
        try {
            // Returns the number of rows changed; a null whereClause updates every row.
            return db().update(table, toContentValues(values), whereClause, whereArgs);
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db().delete(table, whereClause, whereArgs);
        } catch (SQLiteException e) {
            throw map(e);
        }
    }

    /**
     * Keeps each value's type: null becomes NULL, byte[] becomes a BLOB, and Integer and Long
     * become integers. Anything else is stored as its toString text, so a Double 1.5 is stored as
     * "1.5".
     */
    private static ContentValues toContentValues(AmapContentValues values) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> e : values.getValues().entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                cv.putNull(e.getKey());
            } else if (v instanceof byte[]) {
                cv.put(e.getKey(), (byte[]) v);
            } else if (v instanceof Integer) {
                cv.put(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                cv.put(e.getKey(), (Long) v);
            } else {
                cv.put(e.getKey(), v.toString());
            }
        }
        return cv;
    }

    /**
     * A thin pass-through to the Android Cursor; whoever receives it must call close().
     */
    private static class SqliteCursor implements IAmapCursor {
        private final Cursor cursor;

        SqliteCursor(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public boolean moveToNext() {
            return cursor.moveToNext();
        }

        @Override
        public int getInt(int column) {
            return cursor.getInt(column);
        }

        @Override
        public long getLong(int column) {
            return cursor.getLong(column);
        }

        @Override
        public String getString(int column) {
            return cursor.getString(column);
        }

        @Override
        public byte[] getBlob(int column) {
            return cursor.getBlob(column);
        }

        @Override
        public void close() {
            cursor.close();
        }
    }
}
