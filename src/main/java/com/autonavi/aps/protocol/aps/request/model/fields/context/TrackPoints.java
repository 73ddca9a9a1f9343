/*
 * Two plain holders that differ only in field order and names. Coordinates stay as double degrees,
 * and the source is held as a Code, whose constructor has already narrowed the value to a byte.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.context;

import com.autonavi.aps.protocol.aps.request.model.fields.Code;

/**
 * Recent positions in degrees: TrackPointItem feeds the v56 request, Point the v57 request.
 */
public class TrackPoints {
    public static class TrackPointItem {
        public double longitude, latitude;
        public long timestamp;
        /**
         * Null until set; its byte comes from Code.toByte, or from getCode as a boxed Byte.
         */
        public Code sourceType;
        public float accuracy;

        public double getLongitude() { return longitude; }
        public double getLatitude() { return latitude; }
        public long getTimestamp() { return timestamp; }
        public Code getSourceType() { return sourceType; }
        public float getAccuracy() { return accuracy; }
    }

    public static class Point {
        public double latitude, longitude;
        public float accuracy;
        public Code source;
        public long time;

        public double getLatitude() { return latitude; }
        public double getLongitude() { return longitude; }
        public float getAccuracy() { return accuracy; }
        public Code getSource() { return source; }
        public long getTime() { return time; }
    }
}
