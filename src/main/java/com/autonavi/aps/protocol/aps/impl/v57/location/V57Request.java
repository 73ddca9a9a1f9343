/*
 * Serializes and parses the v57 request body as a tree of nested sections, each writing and
 * reading its own fields in one sequence, so write and read must list the same fields in the same
 * order and widths for written bytes to parse back. write descends from the top-level fields into
 * Header, the entry lists and the optional sections through method references. read mirrors write
 * with lambdas that build a fresh object for each element. No state is shared beyond the public
 * fields, which read overwrites in place before returning this.
 */
package com.autonavi.aps.protocol.aps.impl.v57.location;

import com.autonavi.aps.protocol.aps.common.buffer.ByteReader;
import com.autonavi.aps.protocol.aps.common.buffer.ByteWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The v57 request body. write and read handle the fields in one fixed order; optional objects,
 * lists, strings and byte arrays keep null apart from empty.
 */
public class V57Request {
    public Header header;
    /**
     * cells and wifis start as empty lists while bluetooths starts as null, so a freshly built
     * body carries these sections in different forms unless a caller sets them; read then replaces
     * all three with whatever the reader yields.
     */
    public List<CellEntry> cells = new ArrayList<>();
    public List<WifiEntry> wifis = new ArrayList<>();
    public List<BluetoothEntry> bluetooths;
    public LocationInfo location;
    public ExtraInfo extra;
    public DeviceInfo device;
    public byte[] optionalData;

    /**
     * Any change to the order or width here must be matched in read and in the nested read
     * methods, or every field after the change is parsed from the wrong bytes.
     */
    public void write(ByteWriter w) {
        w.opt(header, Header::write).list(cells, CellEntry::write).list(wifis, WifiEntry::write)
                .list(bluetooths, BluetoothEntry::write).opt(location, LocationInfo::write)
                .opt(extra, ExtraInfo::write).opt(device, DeviceInfo::write).bytes(optionalData);
    }

    /**
     * Assigns each field from r in write's order; a second call on the same object replaces the
     * lists rather than appending to them.
     */
    public V57Request read(ByteReader r) {
        header = r.opt(x -> new Header().read(x));
        cells = r.list(x -> new CellEntry().read(x));
        wifis = r.list(x -> new WifiEntry().read(x));
        bluetooths = r.list(x -> new BluetoothEntry().read(x));
        location = r.opt(x -> new LocationInfo().read(x));
        extra = r.opt(x -> new ExtraInfo().read(x));
        device = r.opt(x -> new DeviceInfo().read(x));
        optionalData = r.bytes();
        return this;
    }

    public static class Header {
        /**
         * The three i8 flags come first on the wire, while coordType is written near the end,
         * after bearing, so the wire order does not follow the declaration order.
         */
        public byte requestType, netType, errorFlag, coordType;
        public String appVersion, sdkVersion, sessionId;
        public long requestTime;
        /**
         * latitude and longitude are 32-bit integers here, unlike the f64 coordinates of
         * BluetoothEntry.
         */
        public int productId, latitude, longitude;
        public float accuracy, altitude, speed, bearing;

        void write(ByteWriter w) {
            w.i8(requestType).i8(netType).i8(errorFlag).str(appVersion).str(sdkVersion)
                    .i64(requestTime).i32(productId).i32(latitude).i32(longitude).f32(accuracy)
                    .f32(altitude).f32(speed).f32(bearing).i8(coordType).str(sessionId);
        }

        Header read(ByteReader r) {
            requestType = r.i8(); netType = r.i8(); errorFlag = r.i8();
            appVersion = r.str(); sdkVersion = r.str(); requestTime = r.i64(); productId = r.i32();
            latitude = r.i32(); longitude = r.i32();
            accuracy = r.f32(); altitude = r.f32(); speed = r.f32(); bearing = r.f32();
            coordType = r.i8(); sessionId = r.str();
            return this;
        }
    }

    public static class CellEntry {
        public int cid, lac, signalStrength, isTD, nid, bid, sid;
        public long time;
        public byte ta, flags;
        public CellLocation2 location;

        /**
         * ta and flags are single bytes among 32-bit ints, and location goes last through opt, so
         * it may be null.
         */
        void write(ByteWriter w) {
            w.i32(cid).i32(lac).i64(time).i32(signalStrength).i8(ta).i32(isTD).i32(nid).i32(bid)
                    .i32(sid).i8(flags).opt(location, CellLocation2::write);
        }

        CellEntry read(ByteReader r) {
            cid = r.i32(); lac = r.i32(); time = r.i64(); signalStrength = r.i32(); ta = r.i8();
            isTD = r.i32(); nid = r.i32(); bid = r.i32(); sid = r.i32(); flags = r.i8();
            location = r.opt(x -> new CellLocation2().read(x));
            return this;
        }
    }

    public static class CellLocation2 {
        public int stationId, networkId, systemId, longitude, latitude;

        void write(ByteWriter w) {
            w.i32(stationId).i32(networkId).i32(systemId).i32(longitude).i32(latitude);
        }

        CellLocation2 read(ByteReader r) {
            stationId = r.i32(); networkId = r.i32(); systemId = r.i32();
            longitude = r.i32(); latitude = r.i32();
            return this;
        }
    }

    /**
     * The MAC travels as a 64-bit integer here, not in the text form the request model holds, and
     * ssid is the only string in the entry.
     */
    public static class WifiEntry {
        public long mac;
        public int rssi, frequency, age;
        public String ssid;
        public byte flags;

        void write(ByteWriter w) {
            w.i64(mac).i32(rssi).str(ssid).i32(frequency).i32(age).i8(flags);
        }

        WifiEntry read(ByteReader r) {
            mac = r.i64(); rssi = r.i32(); ssid = r.str(); frequency = r.i32(); age = r.i32();
            flags = r.i8();
            return this;
        }
    }

    /**
     * name is written as raw bytes and uuid as a string, and time comes last, after the float
     * accuracy, on both write and read.
     */
    public static class BluetoothEntry {
        public long mac, time;
        public byte[] name;
        public int rssi, major, minor, txPower, coordType;
        public String uuid;
        public double longitude, latitude;
        public float accuracy;

        void write(ByteWriter w) {
            w.i64(mac).bytes(name).i32(rssi).i32(major).i32(minor).i32(txPower).i32(coordType)
                    .str(uuid).f64(longitude).f64(latitude).f32(accuracy).i64(time);
        }

        BluetoothEntry read(ByteReader r) {
            mac = r.i64(); name = r.bytes(); rssi = r.i32(); major = r.i32(); minor = r.i32();
            txPower = r.i32(); coordType = r.i32(); uuid = r.str();
            longitude = r.f64(); latitude = r.f64(); accuracy = r.f32(); time = r.i64();
            return this;
        }
    }

    /**
     * historyCells reuses CellEntry, and both trackPoints and historyContexts reuse TrackPoint, so
     * a change to either nested type also changes the layout of this section.
     */
    public static class LocationInfo {
        public byte locationMode, triggerType;
        public String context;
        public List<CellEntry> historyCells;
        public List<TrackPoint> trackPoints, historyContexts;

        void write(ByteWriter w) {
            w.i8(locationMode).i8(triggerType).str(context).list(historyCells, CellEntry::write)
                    .list(trackPoints, TrackPoint::write).list(historyContexts, TrackPoint::write);
        }

        LocationInfo read(ByteReader r) {
            locationMode = r.i8(); triggerType = r.i8(); context = r.str();
            historyCells = r.list(x -> new CellEntry().read(x));
            trackPoints = r.list(x -> new TrackPoint().read(x));
            historyContexts = r.list(x -> new TrackPoint().read(x));
            return this;
        }
    }

    /**
     * Coordinates are 32-bit integers and source a single byte, while time is the 64-bit last
     * field.
     */
    public static class TrackPoint {
        public int latitude, longitude;
        public float accuracy;
        public byte source;
        public long time;

        void write(ByteWriter w) {
            w.i32(latitude).i32(longitude).f32(accuracy).i8(source).i64(time);
        }

        TrackPoint read(ByteReader r) {
            latitude = r.i32(); longitude = r.i32(); accuracy = r.f32(); source = r.i8();
            time = r.i64();
            return this;
        }
    }

    /**
     * count is written as stored and is not derived from data's length, so keeping the two
     * consistent is left to whoever fills them.
     */
    public static class ExtraInfo {
        public int type, version, count;
        public byte[] data;

        void write(ByteWriter w) {
            w.i32(type).i32(version).i32(count).bytes(data);
        }

        ExtraInfo read(ByteReader r) {
            type = r.i32(); version = r.i32(); count = r.i32(); data = r.bytes();
            return this;
        }
    }

    /**
     * Strings and ints are interleaved: the three screen and SIM ints sit between manufacturer and
     * androidId, and read must keep that exact split.
     */
    public static class DeviceInfo {
        public byte osType;
        public String osVersion, model, imei, imsi, mac, brand, manufacturer, androidId, appKey;
        public int screenWidth, screenHeight, simState;

        void write(ByteWriter w) {
            w.i8(osType).str(osVersion).str(model).str(imei).str(imsi).str(mac).str(brand)
                    .str(manufacturer).i32(screenWidth).i32(screenHeight).i32(simState)
                    .str(androidId).str(appKey);
        }

        DeviceInfo read(ByteReader r) {
            osType = r.i8(); osVersion = r.str(); model = r.str(); imei = r.str(); imsi = r.str();
            mac = r.str(); brand = r.str(); manufacturer = r.str();
            screenWidth = r.i32(); screenHeight = r.i32(); simState = r.i32();
            androidId = r.str(); appKey = r.str();
            return this;
        }
    }
}
