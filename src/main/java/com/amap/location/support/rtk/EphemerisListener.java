package com.amap.location.support.rtk;

/**
 * Called on the looper the listener was added with.
 */
public interface EphemerisListener {
    /**
     * @param path   星历文件路径
     * @param action "cache" for a file already on disk, "download" for a newly fetched one
     */
    void onChange(String path, String action);
}
