/*
 * Decodes a location reply from a ByteReader into public fields: a return code and message, single
 * nested header, report, status and extra blocks, repeated location results and options, and a raw
 * payload. Each class overrides parseField, which maps one tag value to one field. Nested blocks
 * are read by creating a child message and calling its readFrom between pushLimit and popLimit,
 * with the saved limit handed back afterwards. Repeated tags append to lists, while single tags
 * overwrite, so a later occurrence replaces an earlier one. No field is validated after parsing.
 */
package com.autonavi.aps.protocol.aps.impl.v57.location;

import com.autonavi.aps.protocol.aps.common.proto.ByteReader;
import com.autonavi.aps.protocol.aps.common.proto.ProtoMessage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位返回
 */
public class ApsLocationReply extends ProtoMessage {

    /**
     * Holds the int default 0 when tag 8 is absent, just as message stays null without tag 18.
     */
    public int code;
    public String message;
    
    /**
     * The nested blocks stay null until their tag is read.
     */
    public HeaderInfo header;
    /**
     * Unlike options, this list starts null and is only created by the first tag 66, so a reply
     * without results leaves it null.
     */
    public List<LocationResult> results;
    /**
     * Starts as an empty list, so a reply without tag 26 yields an empty list, not null.
     */
    public List<Options> options = new ArrayList<Options>();//NOPMD

    public ReportInfo report;    
    public StatusInfo status;
    public ExtraInfo extra;
    /**
     * Defaults to a zero-length array, so a reply without tag 122 still gives a non-null payload.
     */
    public byte[] payload = new byte[0];

    /**
     * Reads the value of one tag into its field and returns true for every tag, known or not.
     */
    @Override
    public boolean parseField(final int tag, final ByteReader r) throws IOException {
        // Set only by the nested-message cases, each of which passes its own saved value straight
        // back to popLimit.
        int oldLimit = 0;
        switch (tag) {
            case 8:
                // 返回码
                code = r.readInt32();
                return true;
            case 18:
                // 返回详细信息
                message = r.readString();
                return true;
        
            // Report block: a second tag 34 builds a new ReportInfo and replaces the first one.
            case 34:
			// 上报信息
			oldLimit = pushLimit(r);
			report = (ReportInfo) new ReportInfo().readFrom(r);
			popLimit(r, oldLimit);
			return true;
			
			// Extra block, parsed the same way; only the last tag 42 is kept.
			case 42:
			// 附加信息
			oldLimit = pushLimit(r);
			extra = (ExtraInfo) new ExtraInfo().readFrom(r);
			popLimit(r, oldLimit);
			return true;
			
			// Header block, parsed the same way; only the last tag 50 is kept.
			case 50:
			// 头部信息
			oldLimit = pushLimit(r);
			header = (HeaderInfo) new HeaderInfo().readFrom(r);
			popLimit(r, oldLimit);

			return true;
			
			// Status block, parsed the same way; only the last tag 58 is kept.
			case 58:
			// 状态信息
			oldLimit = pushLimit(r);
			status = (StatusInfo) new StatusInfo().readFrom(r);
			popLimit(r, oldLimit);
			return true;
			
			// Each tag 66 appends one new LocationResult, so results keeps the order in which they
			// were read; for example, three such tags give a list of size 3.
			case 66:
            // 定位结果，可出现多次
            if (results == null) {
                results = new ArrayList<LocationResult>();
            }
            oldLimit = pushLimit(r);
            results.add((LocationResult) new LocationResult().readFrom(r));
            popLimit(r, oldLimit);
            return true;			
        
            // Each tag 26 appends an Options entry to the list created at construction; the null
            // check only matters if options was reassigned to null.
            case 26:
                // 选项，可出现多次
                if (options == null) {
                    options = new ArrayList<Options>();
                }
                oldLimit = pushLimit(r);
                options.add((Options) new Options().readFrom(r));
                popLimit(r, oldLimit);
                return true;
                
            // Replaces the empty default array with the bytes read.
            case 122:
                // 原始数据
                payload = r.readBytes();
                return true;
        }

        // Any other tag goes to skipField, and the method returns true whether or not skipField
        // does.
        if (r.skipField(tag)) {
            return true;
        }

        return true;
    }

    /**
     * A single location: latitude, longitude and altitude as doubles, an int confidence, a name,
     * and four nested detail blocks.
     */
    public static class LocationResult extends ProtoMessage {
        public double latitude;
        public double longitude;
        public double altitude;
        public int confidence;
        public String name;

        public ExtendedDetail primaryDetail;
        public ExtendedDetail secondaryDetail;
        public LocationDetail regionDetail;
        public LocationDetail streetDetail;
        
        /**
         * Returns false without reading anything for a tag not listed, and unlike the outer reply
         * it does not call skipField.
         */
        @Override
        public boolean parseField(int tag, ByteReader r) throws IOException {
            int oldLimit = 0;
            switch(tag) {
                case 8:
                    latitude = r.readDouble();
                    return true;
                case 16:
                    longitude = r.readDouble();
                    return true;
                case 24:
                    altitude = r.readDouble();
                    return true;
                case 72:
                    confidence = r.readInt32();
                    return true;
                case 34:
                    name = r.readString();
                    return true;    
                    
                // The primary and secondary details use ExtendedDetail, so their tag 56 fills
                // rank; the region and street details use LocationDetail, which returns false for
                // tag 56.
                case 42:
                    oldLimit = pushLimit(r);
                    primaryDetail = (ExtendedDetail) new ExtendedDetail().readFrom(r);
                    popLimit(r, oldLimit);
                    return true;                    
                case 50:
                    oldLimit = pushLimit(r);
                    secondaryDetail = (ExtendedDetail) new ExtendedDetail().readFrom(r);
                    popLimit(r, oldLimit);
                    return true;
                case 58:
                    oldLimit = pushLimit(r);
                    regionDetail = (LocationDetail) new LocationDetail().readFrom(r);
                    popLimit(r, oldLimit);
                    return true;    
                case 66:
                    oldLimit = pushLimit(r);
                    streetDetail = (LocationDetail) new LocationDetail().readFrom(r);
                    popLimit(r, oldLimit);
                    return true;                                            
                    
            }
            return false; 
        }
        
        /**
         * A place description with country, province, city, coordinates and a level; any tag not
         * listed makes parseField return false.
         */
        public static class LocationDetail extends ProtoMessage {
            public String country;
            public String province;
            public String city;
            public double latitude;
            public double longitude;
            public int level;
            
            @Override
            public boolean parseField(int tag, ByteReader r) {
                switch(tag) {
                    case 10:
                        country = r.readString();
                        return true;
                    case 18:
                        province = r.readString();
                        return true;
                    case 24:
                        latitude = r.readDouble();
                        return true;
                    case 32:
                        longitude = r.readDouble();
                        return true;
                    case 42:
                        city = r.readString();
                        return true;
                    case 48:
                        level = r.readInt32();
                        return true;
                }
                return false;
            }            
        }
        
        /**
         * Repeats the LocationDetail cases instead of calling the parent's parseField, so a tag
         * added to LocationDetail is not read here unless it is also copied; the only extra case
         * is tag 56 for rank.
         */
        public static class ExtendedDetail extends LocationDetail {
            public int rank;
            
            @Override
            public boolean parseField(int tag, ByteReader r) {
                switch(tag) {
                    case 10:
                        country = r.readString();
                        return true;
                    case 18:
                        province = r.readString();
                        return true;
                    case 24:
                        latitude = r.readDouble();
                        return true;
                    case 32:
                        longitude = r.readDouble();
                        return true;
                    case 42:
                        city = r.readString();
                        return true;
                    case 48:
                        level = r.readInt32();
                        return true;
                    case 56:
                        rank = r.readInt32();
                        return true;
                }
                return false;
            }            
        }
    }

    /**
     * Version triple whose field defaults 1, 2 and 3 stay in place for any tag that is absent; for
     * example, a block holding only tag 16 with value 5 leaves majorVersion 1, minorVersion 5 and
     * revision 3.
     */
    public static class Options extends ProtoMessage {
        public long majorVersion = 1L;
        public long minorVersion = 2L;
        public int revision = 3;

        @Override
        public boolean parseField(final int tag, final ByteReader r) {
            switch (tag) {
                case 8:
                    // The int from readInt32 is widened to long on assignment, and the same holds
                    // for minorVersion.
                    majorVersion = r.readInt32();
                    return true;
                case 16:
                    minorVersion = r.readInt32();
                    return true;
                case 24:
                    revision = r.readInt32();
                    return true;
            }

            if (r.skipField(tag)) {
                return true;
            }

            return true;
        }
    }
    
    /**
     * A single key and value pair of strings; other tags go to skipField, and the method returns
     * true in every case.
     */
    public static class ExtraInfo extends ProtoMessage {
        public String key;
        public String value;

        @Override
        public boolean parseField(final int tag, final ByteReader r) {
            switch (tag) {
                case 10:
                    key = r.readString();
                    return true;
                case 18:
                    value = r.readString();
                    return true;
            }

            if (r.skipField(tag)) {
                return true;
            }

            return true;
        }
    }
    
    /**
     * Radio and header data; like Options and ExtraInfo, it returns true for unknown tags after
     * passing them to skipField.
     */
    public static class HeaderInfo extends ProtoMessage {
        public int version;
        public int cid;
        public int lac;
        public String carrier;
        public int signal;
        public long timestamp;
        public int age;
        public byte[] data;

        @Override
        public boolean parseField(final int tag, final ByteReader r) {
            switch (tag) {
                case 8:
                    version = r.readInt32();
                    return true;
                // Tag 16 fills lac and tag 24 fills cid, which is the reverse of the order in
                // which the fields are declared.
                case 16:
                    lac = r.readInt32();
                    return true;
                case 24:
                    cid = r.readInt32();
                    return true;
                case 32:
                    signal = r.readInt32();
                    return true;
                case 42:
                    carrier = r.readString();
                    return true;
                case 48:
                    // The value from readUInt32 is stored in a signed int field.
                    age = r.readUInt32();
                    return true;
                // Only timestamp is read as a 64-bit value; every other numeric field in this
                // block is an int.
                case 56:
                    timestamp = r.readInt64();
                    return true;
                case 98:
                    data = r.readBytes();
                    return true;
            }

            if (r.skipField(tag)) {
                return true;
            }

            return true;
        }
    }
    
    /**
     * Device and environment strings, plus a repeated list of cell or wireless entries.
     */
    public static class ReportInfo extends ProtoMessage {
        public String deviceId;
        public String model;
        public String brand;
        public String osVersion;
        public String appVersion;
        public String channel;
        public String sdkVersion;
        public String networkType;
        /**
         * Starts empty, so a report without tag 82 has an empty list rather than null.
         */
        public List<ReportItem> cells = new ArrayList<ReportItem>();//NOPMD
        
        public String carrier;
        public String language;
        public String locale;
        public String country;
        public String timezone;
        
        /**
         * One cell or wireless entry; every declared field has a tag, and any other tag makes
         * parseField return false.
         */
        public static class ReportItem extends ProtoMessage {
            public String ssid;
            public String bssid;
            public String network;
            public String operator;
            public String mcc;
            public String mnc;
            public String lac;
            public int cid;
            public int signal;
            
            public int rssi;
            
            public byte[] rawData;

            @Override
            public boolean parseField(final int tag, final ByteReader r) {
                switch (tag) {
                    case 10:
                        mcc = r.readString();
                        return true;
                    case 18:
                        mnc = r.readString();
                        return true;
                    case 26:
                        lac = r.readString();
                        return true;
                    case 32:
                        cid = r.readInt32();
                        return true;
                    case 40:
                        rssi = r.readInt32();
                        return true;
                    case 48:
                        signal = r.readInt32();
                        return true;
                    case 58:
                        operator = r.readString();
                        return true;
                    case 66:
                        network = r.readString();
                        return true;
                    case 74:
                        bssid = r.readString();
                        return true;
                    case 82:
                        ssid = r.readString();
                        return true;
                    case 122:
                        rawData = r.readBytes();
                        return true;
                }
                return false;
            }

        }
        
        /**
         * Each string tag overwrites its field, while tag 82 appends a nested entry; other tags go
         * to skipField, and the method returns true in every case.
         */
        @Override
        public boolean parseField(final int tag, final ByteReader r) throws IOException {
            int oldLimit = 0;
            switch (tag) {
                case 10:
                    deviceId = r.readString();
                    return true;
                case 18:
                    model = r.readString();
                    return true;
                case 26:
                    brand = r.readString();
                    return true;
                case 34:
                    osVersion = r.readString();
                    return true;
                case 42:
                    appVersion = r.readString();
                    return true;
                case 50:
                    channel = r.readString();
                    return true;
                case 58:
                    sdkVersion = r.readString();
                    return true;
                case 66:
                    networkType = r.readString();
                    return true;
                case 74:
                    carrier = r.readString();
                    return true;
                case 90:
                    language = r.readString();
                    return true;
                case 106:
                    locale = r.readString();
                    return true;
                case 114:
                    country = r.readString();
                    return true;
                // The case order does not affect matching, so tag 98 for timezone may sit here
                // among the higher tags.
                case 98:
                    timezone = r.readString();
                    return true;
                // Each tag 82 adds one ReportItem read inside its own pushed limit, so entries
                // keep the order in which they were read.
                case 82:
                    if (cells == null) {
                        cells = new ArrayList<ReportItem>();
                    }
                    oldLimit = pushLimit(r);
                    cells.add((ReportItem) new ReportItem().readFrom(r));
                    popLimit(r, oldLimit);
                    return true;
            }

            if (r.skipField(tag)) {
                return true;
            }

            return true;
        }
    }
    
    /**
     * An enabled flag read with readBool and a reason string; unknown tags go to skipField, and
     * the method returns true in every case.
     */
    public static class StatusInfo extends ProtoMessage {
        public boolean enabled;
        public String reason;

        @Override
        public boolean parseField(final int tag, final ByteReader r) {
            switch (tag) {
                case 8:
                    enabled = r.readBool();
                    return true;
                case 18:
                    reason = r.readString();
                    return true;
            }

            if (r.skipField(tag)) {
                return true;
            }

            return true;
        }        
    }
}
