package com.amap.location.support.rtk;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.model.Downloader;
import com.amap.location.support.util.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广播星历管理: keeps the broadcast ephemeris file under the inner storage. A listener added while
 * the file is younger than 2 h hears of it at once ("cache"); otherwise the file is downloaded on
 * that listener's looper and every listener hears of the new file ("download").
 */
public class EphemerisManager {
    private static final long MAX_AGE = 2 * 60 * 60 * 1000L;
    private static final String URL = "https://ephemeris.example/gnss/brdc";
    private static final EphemerisManager INSTANCE = new EphemerisManager();

    private final Map<EphemerisListener, AmapHandler> listeners = new ConcurrentHashMap<>();
    private volatile boolean downloading;

    public static EphemerisManager getInstance() {
        return INSTANCE;
    }

    public void addListener(final EphemerisListener listener, AmapLooper looper) {
        AmapHandler handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        listeners.put(listener, handler);
        final File file = new File(FileUtils.getInnerStoragePath() + "/gnss/ephemeris/brdc");
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < MAX_AGE) {
            notify(listener, handler, file.getPath(), "cache");
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = Downloader.toFile(URL, file);
                downloading = false;
                if (ok) {
                    for (Map.Entry<EphemerisListener, AmapHandler> e : listeners.entrySet()) {
                        EphemerisManager.this.notify(e.getKey(), e.getValue(), file.getPath(), "download");
                    }
                }
            }
        });
    }

    public void removeListener(EphemerisListener listener) {
        listeners.remove(listener);
    }

    private void notify(final EphemerisListener listener, AmapHandler handler, final String path, final String action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.containsKey(listener)) {
                    listener.onChange(path, action);
                }
            }
        });
    }
}
