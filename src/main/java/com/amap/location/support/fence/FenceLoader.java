package com.amap.location.support.fence;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.model.Downloader;

import java.io.File;

/**
 * 围栏文件加载: a city fence is fetched once per city (adcode), a spatial fence once per 0.1° grid
 * cell of the location. The file goes to dirPath/name_key on the looper, and parseFence gets it,
 * or the file kept from an earlier download, or null when there is none.
 */
public abstract class FenceLoader {
    private final String name;
    private final String dirPath;
    private final AmapHandler handler;
    private String loadedKey;

    public FenceLoader(String name, String dirPath, AmapLooper looper) {
        this.name = name;
        this.dirPath = dirPath;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    public abstract String getUrl();

    public abstract boolean isCityFence();

    public abstract void parseFence(File file, AmapLocation location);

    public synchronized void onLocationChanged(final AmapLocation location) {
        final boolean city = isCityFence();
        if (!city && location == null) {
            return;
        }
        final String key = city ? String.valueOf(HeaderConfig.getAdCode())
                : (int) Math.floor(location.getLatitude() * 10) + "_" + (int) Math.floor(location.getLongitude() * 10);
        if (key.equals(loadedKey)) {
            return;
        }
        loadedKey = key;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = getUrl();
                url += (url.contains("?") ? "&" : "?") + (city ? "adcode=" : "grid=") + key;
                File file = new File(dirPath, name + "_" + key);
                boolean ok = Downloader.toFile(url, file);
                parseFence(ok || file.exists() ? file : null, location);
            }
        });
    }
}
