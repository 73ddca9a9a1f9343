package com.amap.location.support.app;

/**
 * Listens to MessageCenter state changes whose type bit is in getAction() (2 = scene, 4 =
 * navigation).
 */
public interface MessageCenterListener {
    /**
     * A bit mask; onChange receives a single type bit.
     */
    long getAction();

    void onChange(int type);
}
