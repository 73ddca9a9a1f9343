package com.autonavi.aps.protocol.aps.common.proto;

import java.io.IOException;

/**
 * A protobuf message read field by field. {@link #parseField} returns false for a field it did
 * not consume; {@link #readFrom} then skips that field.
 */
public abstract class ProtoMessage {
    public abstract boolean parseField(int tag, ByteReader r) throws IOException;

    public ProtoMessage readFrom(ByteReader r) throws IOException {
        int tag;
        // Reading stops where readTag returns 0 at the current limit, so a nested message ends at
        // its length.
        while ((tag = r.readTag()) != 0) {
            // Fields that are not consumed are skipped. Only group or unknown wire types end the
            // parse with an error.
            if (!parseField(tag, r) && !r.skipField(tag)) {
                throw new IOException("cannot skip field with key " + tag);
            }
        }
        return this;
    }

    /** Reads a length and limits the reader to that many bytes; returns the old limit. */
    protected int pushLimit(ByteReader r) {
        // The returned value must later be passed to popLimit.
        return r.pushLimit(r.readUInt32());
    }

    protected void popLimit(ByteReader r, int oldLimit) {
        r.popLimit(oldLimit);
    }
}
