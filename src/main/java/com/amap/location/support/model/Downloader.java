package com.amap.location.support.model;

import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the model, fence, ephemeris and algorithm-data downloads. The setting
 * "download_host" (for example "http://127.0.0.1:8080") replaces the scheme and host of every
 * download address; without it the address is used as given.
 */
public class Downloader {

    public static String resolve(String url) {
        String host = GlobalStorageSync.getString("download_host", "");
        // A null address comes back as null, and an empty setting leaves every address unchanged.
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return host + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Returns the body of a 200 answer, or null on any other answer or error.
     */
    public static byte[] get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            // Connect and read each wait up to 10 s. A timeout lands in the catch and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            ALLog.e("Downloader", e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including the early return on a non-200 answer.
                conn.disconnect();
            }
        }
    }

    /**
     * Downloads into file; a failed request leaves the file as it was.
     */
    public static boolean toFile(String url, File file) {
        byte[] data = get(url);
        // An empty body counts as failure too, so an existing file is never replaced by an empty
        // one.
        if (data == null || data.length == 0) {
            return false;
        }
        // Creates missing directories. mkdirs returns false when they already exist, and that
        // result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            ALLog.e("Downloader", e);
            return false;
        }
    }
}
