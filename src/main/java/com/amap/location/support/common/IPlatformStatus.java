/*
 * Callers get clocks, free space, battery capacity, CPU ABI and native library folder, class
 * loaders for extra dex code, broadcast subscriptions and asset copying through this one
 * interface.
 */
package com.amap.location.support.common;

/**
 * Clocks, storage, class loading, device facts, broadcasts and assets of the platform.
 */
public interface IPlatformStatus {
    long getSystemAvailableSpace();

    long getSdcardAvailableSpace();

    boolean isExternalStorageWritable();

    long getCurrentTimeMillis();

    long getElapsedRealtime();

    void setCurrentTimeMillis(long currentTimeMillis);

    void setElapsedRealtime(long elapsedRealtime);

    ClassLoader getPathClassLoader();

    ClassLoader getDexClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath,
            ClassLoader parent);

    int getBatteryPropertyCapacity();

    String getNativeLibraryDir();

    String getPrimaryCpuAbi();

    /**
     * Subscribes with the action, extras and permission the listener supplies; unregisterReceiver
     * takes the same listener object.
     */
    void registerReceiver(IBroadcastListener listener);

    void unregisterReceiver(IBroadcastListener listener);

    boolean releaseAssetsFile(String src, String target);
}
