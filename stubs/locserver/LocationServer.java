/*
 * Stands for the network location server: a small HTTP server on loopback. It decodes the v57
 * request body with the project's own codec, looks the request's access points and cells up in a
 * data file (locations.txt beside this file), and answers with their signal-weighted position and
 * the stored address of the strongest match, in the reply format ApsLocationReply reads. The HTTP
 * headers "retype" (5 = access points, 6 = cells, 0 = failure) and "rdesc" (0 = OK) carry the
 * result type. Nothing known gives an error reply (code 1, retype 0, no rdesc).
 * Start: java -cp target/classes locserver.LocationServer [port] [data file]
 */
package locserver;

import com.autonavi.aps.protocol.aps.common.util.CodecUtil;
import com.autonavi.aps.protocol.aps.impl.v57.converter.ProtocolConverter;
import com.autonavi.aps.protocol.aps.impl.v57.location.V57Request;
import com.autonavi.aps.protocol.aps.impl.v57.vo.ProtocolVo;
import com.autonavi.aps.protocol.aps.request.model.message.RequestMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServer {

    /** One known transmitter of the data file. */
    static class Place {
        double lat, lng;
        int accuracy;
        String[] address;
    }

    private static final String NOTHING_KNOWN = "no known cell or access point";

    private final Map<String, Place> cells = new HashMap<>();
    private final Map<Long, Place> wifis = new HashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        File data = new File(args.length > 1 ? args[1] : "stubs/locserver/locations.txt");
        LocationServer server = new LocationServer(port, data);
        System.out.println("location server at " + server.getUrl());
    }

    /** Serves on 127.0.0.1; port 0 picks a free one. */
    public LocationServer(int port, File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("#") || f.length < 11) {
                continue;
            }
            Place p = new Place();
            p.lat = Double.parseDouble(f[2]);
            p.lng = Double.parseDouble(f[3]);
            p.accuracy = Integer.parseInt(f[4]);
            p.address = new String[]{f[5], f[6], f[7], f[8], f[9], f[10]};
            if ("wifi".equals(f[0])) {
                wifis.put(CodecUtil.encodeMac(f[1]), p);
            } else {
                cells.put(f[1], p);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        RequestMessage msg = new RequestMessage();
        try (InputStream in = ex.getRequestBody()) {
            msg.setBody(in.readAllBytes());
        }
        ProtocolVo vo = ProtocolConverter.getInstance().decodeMessage(msg);
        // A body that is no v57 request gets the same error reply as a scan with nothing known.
        byte[] reply = vo.getBody() == null ? error(ex, NOTHING_KNOWN) : answer(ex, vo.getBody());
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private byte[] error(HttpExchange ex, String message) {
        ex.getResponseHeaders().set("retype", "0");
        return new ReplyWriter().varint(8, 1).string(18, message).toByteArray();
    }

    /**
     * Access points win over cells when any is known. Weights grow with signal: rssi + 100 for an
     * access point, dBm + 130 for a cell (1 when unknown or weaker).
     */
    private byte[] answer(HttpExchange ex, V57Request req) {
        List<Place> found = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        for (V57Request.WifiEntry w : req.wifis) {
            Place p = wifis.get(w.mac);
            if (p != null) {
                found.add(p);
                weights.add(Math.max(1, w.rssi + 100));
            }
        }
        String retype = "5";
        if (found.isEmpty()) {
            retype = "6";
            for (V57Request.CellEntry c : req.cells) {
                Place p = cells.get(c.lac + ":" + c.cid);
                if (p != null) {
                    found.add(p);
                    weights.add(c.signalStrength == 0xFFFF ? 1 : Math.max(1, c.signalStrength + 130));
                }
            }
        }
        if (found.isEmpty()) {
            return error(ex, NOTHING_KNOWN);
        }
        double lat = 0, lng = 0, acc = 0, total = 0;
        Place best = found.get(0);
        int bestWeight = 0;
        for (int i = 0; i < found.size(); i++) {
            Place p = found.get(i);
            int w = weights.get(i);
            lat += p.lat * w;
            lng += p.lng * w;
            acc += p.accuracy * w;
            total += w;
            if (w > bestWeight) {
                best = p;
                bestWeight = w;
            }
        }
        String[] a = best.address;
        // The region detail holds country, province, city; the street detail holds the next three
        // levels (district, street, number) in the same three slots.
        ReplyWriter region = new ReplyWriter().string(10, a[0]).string(18, a[1]).string(42, a[2]).varint(48, 1);
        ReplyWriter street = new ReplyWriter().string(10, a[3]).string(18, a[4]).string(42, a[5]).varint(48, 2);
        ReplyWriter result = new ReplyWriter().fixedDouble(8, lat / total).fixedDouble(16, lng / total)
                .string(34, a[1] + a[2] + a[3] + a[4] + a[5]).message(58, region).message(66, street)
                .varint(72, Math.round(acc / total));
        ReplyWriter extra = new ReplyWriter().string(10, "resubtype").string(18, String.valueOf(found.size()));
        ex.getResponseHeaders().set("retype", retype);
        ex.getResponseHeaders().set("rdesc", "0");
        return new ReplyWriter().varint(8, 0).string(18, "ok").message(42, extra).message(66, result).toByteArray();
    }
}
