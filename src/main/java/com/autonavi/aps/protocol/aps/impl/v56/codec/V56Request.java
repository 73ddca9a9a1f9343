/*
 * Holds the v56 request body as public fields, serializes it with ByteWriter and reads it back
 * with ByteReader. writeTo and readFrom, like each nested class's write and read, must list the
 * same fields in the same order and width, since the format carries no field tags; changing a
 * field on one side only shifts every later field. Nested objects and lists go out through opt and
 * list with method references, and come back through lambdas that create fresh instances.
 */
package com.autonavi.aps.protocol.aps.impl.v56.codec;

import com.autonavi.aps.protocol.aps.common.buffer.ByteReader;
import com.autonavi.aps.protocol.aps.common.buffer.ByteWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The v56 request body. writeTo and readFrom handle the fields in one fixed order; optional
 * objects, lists, strings and byte arrays keep null apart from empty.
 */
public class V56Request {
    public Header header;
    /**
     * These start as empty lists, but readFrom may set them to null when the stream holds a count
     * of -1.
     */
    public List<Cell> cells = new ArrayList<>();
    public List<Wifi> wifis = new ArrayList<>();
    /**
     * Null by default, so writeTo emits a count of -1 unless a list is assigned.
     */
    public List<Bluetooth> bluetooths;
    public History history;
    public Extra extra;
    public BaseInfo baseInfo;
    /**
     * Written last as a length-prefixed blob; null is kept as a length of -1.
     */
    public byte[] data;

    public void writeTo(ByteWriter w) {
        w.opt(header, Header::write).list(cells, Cell::write).list(wifis, Wifi::write)
                .list(bluetooths, Bluetooth::write).opt(history, History::write)
                .opt(extra, Extra::write).opt(baseInfo, BaseInfo::write).bytes(data);
    }

    public V56Request readFrom(ByteReader r) {
        // Replaces every field, including the preset empty lists, so a reused instance keeps
        // nothing from earlier state.
        header = r.opt(x -> new Header().read(x));
        cells = r.list(x -> new Cell().read(x));
        wifis = r.list(x -> new Wifi().read(x));
        bluetooths = r.list(x -> new Bluetooth().read(x));
        history = r.opt(x -> new History().read(x));
        extra = r.opt(x -> new Extra().read(x));
        baseInfo = r.opt(x -> new BaseInfo().read(x));
        data = r.bytes();
        return this;
    }

    public static class Header {
        public byte authType, encryptType, compressType, sourceCode;
        public int latitude, longitude, networkType;
        public float speed, bearing, altitude, accuracy;
        public String appKey, deviceId, deviceModel, carrier;

        void write(ByteWriter w) {
            // sourceCode sits between the float block and the strings rather than with the other
            // byte fields, and networkType comes last; read must follow the same order.
            w.i8(authType).i8(encryptType).i8(compressType).i32(latitude).i32(longitude).f32(speed)
                    .f32(bearing).f32(altitude).f32(accuracy).i8(sourceCode).str(appKey)
                    .str(deviceId).str(deviceModel).str(carrier).i32(networkType);
        }

        Header read(ByteReader r) {
            authType = r.i8(); encryptType = r.i8(); compressType = r.i8();
            latitude = r.i32(); longitude = r.i32();
            speed = r.f32(); bearing = r.f32(); altitude = r.f32(); accuracy = r.f32();
            sourceCode = r.i8(); appKey = r.str();
            deviceId = r.str(); deviceModel = r.str(); carrier = r.str(); networkType = r.i32();
            return this;
        }
    }

    public static class Cell {
        public int lac, sid, bid, signal, ta, psc, pci;
        public long cellId;
        public byte type, flags;
        public CellIdentity identity;

        void write(ByteWriter w) {
            // cellId is the only 64-bit field of a cell; identity is optional and is written after
            // flags behind a presence byte.
            w.i32(lac).i32(sid).i64(cellId).i32(bid).i8(type).i32(signal).i32(ta).i32(psc).i32(pci)
                    .i8(flags).opt(identity, CellIdentity::write);
        }

        Cell read(ByteReader r) {
            // Worked size: a cell without identity reads 4+4+8+4+1+4+4+4+4+1 = 38 bytes plus the
            // presence byte, 39 bytes in all.
            lac = r.i32(); sid = r.i32(); cellId = r.i64(); bid = r.i32(); type = r.i8();
            signal = r.i32(); ta = r.i32(); psc = r.i32(); pci = r.i32(); flags = r.i8();
            identity = r.opt(x -> new CellIdentity().read(x));
            return this;
        }
    }

    public static class CellIdentity {
        public int mcc, mnc, lac, cid, signal;

        void write(ByteWriter w) {
            w.i32(mcc).i32(mnc).i32(lac).i32(cid).i32(signal);
        }

        CellIdentity read(ByteReader r) {
            mcc = r.i32(); mnc = r.i32(); lac = r.i32(); cid = r.i32(); signal = r.i32();
            return this;
        }
    }

    public static class Wifi {
        public long mac;
        public int rssi, channel, age;
        public String ssid;
        public byte flags;

        void write(ByteWriter w) {
            // ssid is written between rssi and channel as a length-prefixed UTF-8 string, so both
            // an empty and a null ssid take four bytes, and null is read back as null.
            w.i64(mac).i32(rssi).str(ssid).i32(channel).i32(age).i8(flags);
        }

        Wifi read(ByteReader r) {
            mac = r.i64(); rssi = r.i32(); ssid = r.str(); channel = r.i32(); age = r.i32();
            flags = r.i8();
            return this;
        }
    }

    public static class Bluetooth {
        public long mac, lastSeen;
        /**
         * name is kept as raw bytes, unlike vendor, which is encoded as UTF-8 text.
         */
        public byte[] name;
        public int rssi, major, minor, count, extra;
        public byte type, flags;
        public String vendor;
        public float distance;

        void write(ByteWriter w) {
            w.i64(mac).bytes(name).i32(rssi).i8(type).i32(major).i32(minor).i8(flags).str(vendor)
                    .i64(lastSeen).f32(distance).i32(count).i32(extra);
        }

        Bluetooth read(ByteReader r) {
            mac = r.i64(); name = r.bytes(); rssi = r.i32(); type = r.i8(); major = r.i32();
            minor = r.i32(); flags = r.i8(); vendor = r.str(); lastSeen = r.i64();
            distance = r.f32(); count = r.i32(); extra = r.i32();
            return this;
        }
    }

    public static class History {
        public int mode, source, count;
        /**
         * History reuses the Cell format, and trackPoints and hisLocs share the TrackPoint format,
         * each list with its own count.
         */
        public List<Cell> cells;
        public List<TrackPoint> trackPoints, hisLocs;

        void write(ByteWriter w) {
            w.i32(mode).i32(source).i32(count).list(cells, Cell::write)
                    .list(trackPoints, TrackPoint::write).list(hisLocs, TrackPoint::write);
        }

        History read(ByteReader r) {
            mode = r.i32(); source = r.i32(); count = r.i32();
            cells = r.list(x -> new Cell().read(x));
            trackPoints = r.list(x -> new TrackPoint().read(x));
            hisLocs = r.list(x -> new TrackPoint().read(x));
            return this;
        }
    }

    public static class TrackPoint {
        /**
         * longitude comes before latitude here, the reverse of Header's order.
         */
        public int longitude, latitude;
        public long timestamp;
        public byte source;
        public float accuracy;

        void write(ByteWriter w) {
            // Each point takes 4+4+8+1+4 = 21 bytes.
            w.i32(longitude).i32(latitude).i64(timestamp).i8(source).f32(accuracy);
        }

        TrackPoint read(ByteReader r) {
            longitude = r.i32(); latitude = r.i32(); timestamp = r.i64(); source = r.i8();
            accuracy = r.f32();
            return this;
        }
    }

    public static class Extra {
        public float speed, bearing, accuracy;
        public int satellites;

        /**
         * Extra is a fixed 16 bytes: three floats and one int.
         */
        void write(ByteWriter w) {
            w.f32(speed).f32(bearing).f32(accuracy).i32(satellites);
        }

        Extra read(ByteReader r) {
            speed = r.f32(); bearing = r.f32(); accuracy = r.f32(); satellites = r.i32();
            return this;
        }
    }

    public static class BaseInfo {
        public int apiVersion, productId, sequence, timeZone;
        public String imei, imsi, extraInfo, locale, language, osVersion, sessionId;
        public long timestamp;
        public byte osType;

        void write(ByteWriter w) {
            // Worked size: with every string null, the body is 12+8+4+1 = 25 fixed bytes plus 7
            // strings times 4 bytes for their -1 lengths, 53 bytes in all.
            w.i32(apiVersion).i32(productId).i32(sequence).str(imei).str(imsi).str(extraInfo)
                    .i64(timestamp).i32(timeZone).str(locale).str(language).i8(osType)
                    .str(osVersion).str(sessionId);
        }

        BaseInfo read(ByteReader r) {
            apiVersion = r.i32(); productId = r.i32(); sequence = r.i32();
            imei = r.str(); imsi = r.str(); extraInfo = r.str();
            timestamp = r.i64(); timeZone = r.i32(); locale = r.str(); language = r.str();
            osType = r.i8(); osVersion = r.str(); sessionId = r.str();
            return this;
        }
    }
}
