/*
 * Keeps the offline cell cache in a local SQLite database behind one shared instance. init opens
 * the database and creates two tables, saveRecords and saveCellGroup write rows, query reads and
 * ranks them, and trim ages them out. Each public method is synchronized on the instance, so one
 * thread at a time uses the handle. Until init succeeds the handle is null and each method returns
 * at once, query with an empty list. Database errors are logged and swallowed instead of reaching
 * the caller.
 */
package com.amap.location.offline.mini.store;

import com.amap.location.offline.mini.model.MiniCellRecord;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.log.ALLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQLite store of the offline cell cache: one row per cell key (table "cell") and one row per set
 * of cells seen together (table "cell_group"). Every call is safe before init and never throws.
 */
public class MiniOfflineStore {

    private static final String DB_NAME = "mini_offline.db";
    private static final String CELL = "cell";
    private static final String GROUP = "cell_group";
    /** Rows kept after trim, newest first, and the age in seconds after which a row is dropped. */
    private static final int MAX_ROWS = 20000;
    private static final long MAX_AGE_SECONDS = 30L * 24 * 3600;

    /**
     * Created when the class loads; getInstance returns this one object, so all callers share its
     * handle and its lock.
     */
    private static final MiniOfflineStore INSTANCE = new MiniOfflineStore();

    /**
     * Null until init completes; every other method tests it first and does nothing while it is
     * null.
     */
    private IDbHelper db;

    public static MiniOfflineStore getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (db != null) {
            return;
        }
        try {
            final IDbHelper helper = AmapContext.getDbManager().getDbHelper(DB_NAME, 1);
            helper.initDb(new OnInitDbListener() {
                @Override
                public void onCreate() {
                    createTables(helper);
                }

                @Override
                public void onUpgrade(int oldVersion, int newVersion) {
                    // Upgrade and downgrade only add missing tables, and both statements use if
                    // not exists, so existing rows survive a version change.
                    createTables(helper);
                }

                @Override
                public void onDowngrade(int oldVersion, int newVersion) {
                    createTables(helper);
                }
            });
            // Set only after initDb returns, so if opening throws the field stays null and a later
            // init tries again; once it is set, init returns at once.
            db = helper;
        } catch (Exception e) {
            ALLog.e("MiniOfflineStore", e);
        }
    }

    private static void createTables(IDbHelper helper) {
        // cellkey is the integer primary key, so there is one row per cell; main and flag are
        // stored as 1 or 0 and read back as true only for 1.
        helper.createTable("create table if not exists " + CELL + " (cellkey integer primary key, main integer,"
                + " flag integer, lat integer, lng integer, acc integer, signal integer, wifis text, time integer)");
        helper.createTable("create table if not exists " + GROUP + " (cells text primary key, time integer)");
    }

    /**
     * Drops rows older than 30 days (by fix time) and keeps at most the newest MAX_ROWS cells.
     */
    public synchronized void trim() {
        if (db == null) {
            return;
        }
        try {
            // The cutoff is in seconds, the unit of the time column. With a clock of 1,000,000,000
            // s it is 1,000,000,000 - 2,592,000 = 997,408,000, and rows with an earlier time are
            // deleted from both tables.
            String cutoff = String.valueOf(AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000 - MAX_AGE_SECONDS);
            db.delete(CELL, "time < ?", new String[]{cutoff});
            db.delete(GROUP, "time < ?", new String[]{cutoff});
            // The count check skips the subquery delete while the table is within the cap; above
            // it, every cell outside the newest MAX_ROWS by time is removed.
            if (db.getTotalCount(CELL) > MAX_ROWS) {
                db.delete(CELL, "cellkey not in (select cellkey from " + CELL + " order by time desc limit ?)",
                        new String[]{String.valueOf(MAX_ROWS)});
            }
        } catch (Exception e) {
            ALLog.e("MiniOfflineStore", e);
        }
    }

    /**
     * The stored records of the comma-separated cell keys, those sharing the most of the given
     * Wi-Fi keys first, then the newest; at most limit records, all when limit is 0 or less.
     * Never null.
     */
    public synchronized List<MiniCellRecord> query(String cellKeysCsv, List<Long> wifiKeys, int limit) {
        List<MiniCellRecord> list = new ArrayList<>();
        if (db == null || cellKeysCsv == null || cellKeysCsv.length() == 0) {
            return list;
        }
        IAmapCursor c = null;
        try {
            // Each key is trimmed and bound as its own parameter, so "12, 34" becomes keys
            // {"12","34"} and the clause in (?,?).
            String[] keys = cellKeysCsv.split(",");
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                marks.append(i == 0 ? "?" : ",?");
                keys[i] = keys[i].trim();
            }
            c = db.rawQuery(CELL, "select main, flag, cellkey, lat, lng, acc, signal, wifis, time from " + CELL
                    + " where cellkey in (" + marks + ")", keys);
            // If the query fails after some rows were read, those rows stay in the list and are
            // still ranked and returned.
            while (c != null && c.moveToNext()) {
                list.add(new MiniCellRecord(c.getInt(0) == 1, c.getInt(1) == 1, c.getLong(2), c.getInt(3), c.getInt(4),
                        c.getInt(5), c.getInt(6), c.getString(7), c.getLong(8)));
            }
        } catch (Exception e) {
            ALLog.e("MiniOfflineStore", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        final Set<String> current = new HashSet<>();
        if (wifiKeys != null) {
            for (Long k : wifiKeys) {
                current.add(String.valueOf(k));
            }
        }
        // The current keys are compared as exact decimal text with each stored comma-separated
        // key. The map is keyed by the record objects themselves, by identity, and holds how many
        // of a record's keys appear in the current scan.
        final Map<MiniCellRecord, Integer> shared = new HashMap<>();
        for (MiniCellRecord r : list) {
            int n = 0;
            if (r.wifiKeys != null && r.wifiKeys.length() > 0) {
                for (String k : r.wifiKeys.split(",")) {
                    if (current.contains(k)) {
                        n++;
                    }
                }
            }
            shared.put(r, n);
        }
        // Most shared keys come first, then the newest time: records sharing 3, 2 (time 200) and 2
        // (time 100) keys sort in that order.
        Collections.sort(list, new Comparator<MiniCellRecord>() {
            @Override
            public int compare(MiniCellRecord a, MiniCellRecord b) {
                int d = Integer.compare(shared.get(b), shared.get(a));
                return d != 0 ? d : Long.compare(b.time, a.time);
            }
        });
        // With limit 2 and five records, a new list of the first two is returned; with limit 0 the
        // whole sorted list comes back.
        return limit > 0 && list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    /**
     * Records that the comma-separated cells were seen together; the records give the time.
     */
    public synchronized void saveCellGroup(String cellKeysCsv, HashMap<Long, MiniCellRecord> records) {
        if (db == null || cellKeysCsv == null || records == null || records.isEmpty()) {
            return;
        }
        try {
            AmapContentValues values = new AmapContentValues();
            values.put("cells", cellKeysCsv);
            // The group time comes from whichever record the HashMap yields first; when the
            // records differ in time, which one is used is not fixed.
            values.put("time", records.values().iterator().next().time);
            // Deleting the row with the same cells text before inserting keeps one row per group
            // and refreshes its time.
            db.delete(GROUP, "cells = ?", new String[]{cellKeysCsv});
            db.insert(GROUP, values);
        } catch (Exception e) {
            ALLog.e("MiniOfflineStore", e);
        }
    }

    /**
     * Stores each record under its cell key, replacing the one stored before.
     */
    public synchronized void saveRecords(HashMap<Long, MiniCellRecord> records) {
        if (db == null || records == null) {
            return;
        }
        try {
            for (MiniCellRecord r : records.values()) {
                AmapContentValues values = new AmapContentValues();
                values.put("cellkey", r.cellKey);
                values.put("main", r.main ? 1 : 0);
                values.put("flag", r.flag ? 1 : 0);
                values.put("lat", r.latitude);
                values.put("lng", r.longitude);
                values.put("acc", r.accuracy);
                values.put("signal", r.signal);
                values.put("wifis", r.wifiKeys);
                values.put("time", r.time);
                // Delete then insert replaces the stored row of this cell key; an exception stops
                // the loop and leaves the records written before it in place.
                db.delete(CELL, "cellkey = ?", new String[]{String.valueOf(r.cellKey)});
                db.insert(CELL, values);
            }
        } catch (Exception e) {
            ALLog.e("MiniOfflineStore", e);
        }
    }
}
