/*
 * Helpers shared by the gnss tests. serve starts an HTTP server on the loopback address at a port
 * chosen by the system and stores that address under the "download_host" key. count and blocks
 * query the UpTunnel database tables "count" and "data_block" for the rows of one type.
 */
package com.amap.location.gnss;

import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.uptunnel.db.UpTunnelDbProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Loopback file server for the downloads, and reads of what UpTunnel stored. */
public class TestSupport {

    /**
     * Serves each path's body (path with query first, else the path alone) and points the
     * "download_host" setting at it.
     */
    public static HttpServer serve(Map<String, String> files) throws Exception {
        // Port 0 lets the system pick a free port. Backlog 0 asks for the default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Because the bare path is the fallback, a key without a query answers every query
            // string on that path.
            String body = files.getOrDefault(ex.getRequestURI().toString(), files.get(ex.getRequestURI().getPath()));
            byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
            // An unknown path answers 404 with length -1, which means no response body. The
            // zero-length write that follows then adds nothing.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // The stored host carries the port picked at bind time, so several servers in one run do
        // not clash.
        GlobalStorageSync.putString("download_host", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static long count(int type) {
        IAmapCursor c = UpTunnelDbProvider.getInstance().query("count", new String[]{"value"}, "type=?",
                new String[]{String.valueOf(type)}, null, null);
        try {
            // A type with no row in "count" reads as 0 rather than failing.
            return c.moveToNext() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Returns every stored block of the type as raw bytes. Callers treat the last element as the
     * newest.
     */
    public static List<byte[]> blocks(int type) {
        IAmapCursor c = UpTunnelDbProvider.getInstance().query("data_block", new String[]{"value"}, "type=?",
                new String[]{String.valueOf(type)}, null, null);
        List<byte[]> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(c.getBlob(0));
        }
        c.close();
        return list;
    }
}
