package com.amap.location.sdk.discern.util;

import android.os.Process;

public class UidUtil {
    /** The uid this process runs under. */
    public static int getMyUid() {
        // The same value in every thread of this process.
        return Process.myUid();
    }
}
