package com.amap.location.support.db;

/**
 * Told by IDbHelper.initDb whether the file was new, older or newer than the version asked for.
 */
public interface OnInitDbListener {
    /**
     * Called for a file whose stored version is 0, meaning it was never versioned.
     */
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);

    void onDowngrade(int oldVersion, int newVersion);
}
