package com.amap.location.support.app;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.type.location.LocationMatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State the host app feeds to the library (foreground, navigation, scene, last map match and last
 * output location) and the iod last broadcast by the iod module through "cmdappiod".
 */
public class MessageCenter {

    public static final int CHANGE_SCENE = 2;
    public static final int CHANGE_NAVI = 4;
    public static final String CMD_APP_IOD = "cmdappiod";

    private static volatile boolean foreground = true;
    private static volatile boolean navi;
    private static volatile int scene;
    private static volatile LocationMatch lastLocationMatch;
    private static volatile AmapLocation lastLocation;
    private static volatile int iod = -1;
    private static volatile int iodConfidence = -1;
    private static final List<MessageCenterListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean onForeground() {
        return foreground;
    }

    public static void setForeground(boolean value) {
        foreground = value;
    }

    public static boolean onNavi() {
        return navi;
    }

    public static void setNavi(boolean value) {
        if (navi != value) {
            navi = value;
            notifyChange(CHANGE_NAVI);
        }
    }

    public static int getScene() {
        return scene;
    }

    public static void setScene(int value) {
        if (scene != value) {
            scene = value;
            notifyChange(CHANGE_SCENE);
        }
    }

    /**
     * True when the current scene is one of the comma-separated scene numbers in target.
     */
    public static boolean matchTargetScene(String target) {
        if (target == null) {
            return false;
        }
        for (String s : target.split(",")) {
            if (s.trim().equals(String.valueOf(scene))) {
                return true;
            }
        }
        return false;
    }

    public static LocationMatch getLastLocationMatch() {
        return lastLocationMatch;
    }

    public static void setLastLocationMatch(LocationMatch match) {
        lastLocationMatch = match;
    }

    public static AmapLocation getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(AmapLocation location) {
        lastLocation = location;
    }

    public static void sendCommand(String cmd, int arg1, int arg2, Object extra) {
        if (CMD_APP_IOD.equals(cmd)) {
            iod = arg1;
            iodConfidence = arg2;
        }
    }

    public static int getIod() {
        return iod;
    }

    public static int getIodConfidence() {
        return iodConfidence;
    }

    public static void addStatListener(MessageCenterListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStatListener(MessageCenterListener listener) {
        listeners.remove(listener);
    }

    private static void notifyChange(int type) {
        for (MessageCenterListener l : listeners) {
            if ((l.getAction() & type) != 0) {
                l.onChange(type);
            }
        }
    }
}
