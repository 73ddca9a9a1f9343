package com.amap.location.support.common;

/**
 * One broadcast subscription: the action, up to three extra keys to read and the sender
 * permission. onReceive gets the action with the extras read.
 */
public interface IBroadcastListener {
    String getAction();

    /**
     * Key of the extra handed to onReceive as stringExtra.
     */
    String getStringExtraKey();

    String getLongExtraKey();

    String getBooleanExtraKey();

    String getBroadcastPermission();

    void onReceive(String action, String stringExtra, long longExtra, boolean boolExtra);
}
