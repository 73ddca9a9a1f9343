/*
 * Two plain holders for earlier fixes that differ in field names, field order and the name of
 * their byte helper; neither converts coordinates, which are stored as given.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Earlier location results, coordinates already in millionths of a degree: HisLocContext feeds
 * the v56 request, Context the v57 request.
 */
public class HisLocCtxs {
    public static class HisLocContext {
        public int longitude, latitude, sourceCode;
        public long timestamp;
        public float accuracy;

        public int getLongitude() { return longitude; }
        public int getLatitude() { return latitude; }
        public long getTimestamp() { return timestamp; }
        public int getSourceCode() { return sourceCode; }
        public float getAccuracy() { return accuracy; }

        /**
         * Narrows by a plain cast, keeping the low 8 bits: 44 stays 44, 200 becomes -56 and 300
         * becomes 44.
         */
        public static byte sourceOf(int sourceCode) {
            return (byte) sourceCode;
        }
    }

    public static class Context {
        public int latitude, longitude, source;
        public float accuracy;
        public long time;

        public int getLatitude() { return latitude; }
        public int getLongitude() { return longitude; }
        public float getAccuracy() { return accuracy; }
        public int getSource() { return source; }
        public long getTime() { return time; }

        /**
         * Same cast as sourceOf, so codes above 127 turn negative and codes above 255 wrap.
         */
        public static byte toSourceCode(int source) {
            return (byte) source;
        }
    }
}
