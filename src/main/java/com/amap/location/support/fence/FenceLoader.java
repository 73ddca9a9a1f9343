package com.amap.location.support.fence;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.model.Downloader;

import java.io.File;

/**
 * 围栏文件加载: the city fence is fetched once per city (adcode). The file goes to
 * dirPath/name_adcode on the looper, and parseFence gets it, or the file kept from an earlier
 * download, or null when there is none.
 */
public abstract class FenceLoader {
    private final String name;
    private final String dirPath;
    private final AmapHandler handler;
    private String loadedKey;

    public FenceLoader(String name, String dirPath, AmapLooper looper) {
        this.name = name;
        this.dirPath = dirPath;
        // The handler has no message listener; it only runs the posted download on the looper.
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    public abstract String getUrl();

    public abstract boolean isCityFence();

    public abstract void parseFence(File file, AmapLocation location);

    public synchronized void onLocationChanged(final AmapLocation location) {
        final String key = String.valueOf(HeaderConfig.getAdCode());
        // Only a new adcode starts a load. The key is recorded before the download runs, so a
        // failed download is not tried again until the adcode changes.
        if (key.equals(loadedKey)) {
            return;
        }
        loadedKey = key;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = getUrl();
                // ".../fence" becomes ".../fence?adcode=110000", and ".../fence?v=2" becomes
                // ".../fence?v=2&adcode=110000".
                url += (url.contains("?") ? "&" : "?") + "adcode=" + key;
                File file = new File(dirPath, name + "_" + key);
                boolean ok = Downloader.toFile(url, file);
                // location is the fix that started the load, not the latest one when parsing runs.
                parseFence(ok || file.exists() ? file : null, location);
            }
        });
    }
}
