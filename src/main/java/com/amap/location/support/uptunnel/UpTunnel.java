package com.amap.location.support.uptunnel;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.log.ALLog;
import com.amap.location.uptunnel.db.UpTunnelDbProvider;

/**
 * Reports of the library, kept in the uptunnel database until they are uploaded: counters per
 * type in "count", events in "event", data blocks in "data_block", and log upload requests in
 * "log". Never throws to callers.
 */
public class UpTunnel {

    /** Type of the "log" row that asks for the logs to be uploaded. */
    public static final int LOG_UPLOAD_CMD = 1;

    /**
     * Adds one to the counter of type.
     */
    public static synchronized void addCount(int type) {
        // Reading and then writing the counter is one step under the class lock. Without
        // synchronized, two calls could read the same value and one increment would be lost.
        try {
            UpTunnelDbProvider db = UpTunnelDbProvider.getInstance();
            if (db == null) {
                return;
            }
            String[] args = {String.valueOf(type)};
            long value = 0;
            // Each type has one row, so only the first row is read.
            IAmapCursor cursor = db.query("count", new String[]{"value"}, "type=?", args, null, null);
            boolean exists = false;
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        exists = true;
                        value = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // time records the latest increment, not the first.
            AmapContentValues values = new AmapContentValues()
                    .put("value", value + 1)
                    .put("time", now());
            if (exists) {
                db.update("count", values, "type=?", args);
            } else {
                // type is added only on insert, because update already matches the row by type.
                db.insert("count", values.put("type", type));
            }
        } catch (Throwable e) {
            // Throwable is caught so that a database failure never reaches the caller. The
            // increment is then lost.
            ALLog.e("UpTunnel", "addCount", e);
        }
    }

    public static void reportEvent(int type, byte[] data) {
        store("event", type, data);
    }

    public static void reportBlockData(int type, byte[] data) {
        store("data_block", type, data);
    }

    /**
     * Asks for the "log" and "key_log" contents to be uploaded with the next upload.
     */
    public static void uploadLogCmd() {
        // The request row has no value; its type alone marks the request.
        store("log", LOG_UPLOAD_CMD, null);
    }

    private static void store(String table, int type, byte[] data) {
        try {
            UpTunnelDbProvider db = UpTunnelDbProvider.getInstance();
            if (db != null) {
                // data is stored as given, so null data gives a null blob.
                db.insert(table, new AmapContentValues().put("type", type).put("value", data).put("time", now()));
            }
        } catch (Throwable e) {
            ALLog.e("UpTunnel", "store " + table, e);
        }
    }

    private static long now() {
        return AmapContext.getPlatformStatus().getCurrentTimeMillis();
    }
}
