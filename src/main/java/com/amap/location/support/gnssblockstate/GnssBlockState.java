package com.amap.location.support.gnssblockstate;

/**
 * GNSS 遮挡/干扰区域状态。2 and 3 mean a GNSS-disturbed area; 0 is unknown. It is fed by the
 * block-state module through setSubBlockState.
 */
public class GnssBlockState {
    /**
     * volatile, so a state set on one thread is seen by readers on others.
     */
    private static volatile int subBlockState = 0;

    public static int getSubBlockState() {
        return subBlockState;
    }

    public static void setSubBlockState(int state) {
        subBlockState = state;
    }
}
