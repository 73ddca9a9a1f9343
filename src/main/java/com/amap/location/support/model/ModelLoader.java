package com.amap.location.support.model;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;

/**
 * 动态模型下载: fetches the settings of one model for an area on the looper and hands the text to
 * parseContext. No caller reads the version, so it is passed as 0.
 */
public abstract class ModelLoader {
    private final AmapHandler handler;
    private final String modelName;
    private final String url;

    public ModelLoader(AmapLooper looper, String modelName, String url) {
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.modelName = modelName;
        this.url = url;
    }

    public abstract int getAreaLevel();

    public abstract int getAreaModelId();

    /**
     * @param success false when nothing usable was downloaded; context is then null
     */
    public abstract void parseContext(boolean success, long version, String context);

    public void toDownLoad() {
        // The download runs on the looper, never on the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        // Name "m", level 2 and id 7 give url + "?name=m&level=2&id=7". Level and id are read on
        // the looper thread when the download runs.
        byte[] data = Downloader.get(url + "?name=" + modelName + "&level=" + getAreaLevel() + "&id=" + getAreaModelId());
        // A failed request, an empty body and a body of only whitespace all count as failure. The
        // text is decoded with the platform default charset.
        String text = data == null ? "" : new String(data).trim();
        if (text.isEmpty()) {
            parseContext(false, 0, null);
        } else {
            parseContext(true, 0, text);
        }
    }
}
