package com.amap.location.support.app;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.type.location.LocationMatch;

/**
 * State of the host app (foreground, navigation, scene, last map match and last output location;
 * no host feeds it here, so these keep their initial values) and the iod last broadcast by the iod
 * module through "cmdappiod".
 */
public class MessageCenter {

    public static final String CMD_APP_IOD = "cmdappiod";

    /**
     * Starts true: with no host feeding state, the app counts as foreground.
     */
    private static volatile boolean foreground = true;
    private static volatile boolean navi;
    private static volatile int scene;
    private static volatile LocationMatch lastLocationMatch;
    private static volatile AmapLocation lastLocation;
    /**
     * -1 until an iod has been sent through CMD_APP_IOD.
     */
    private static volatile int iod = -1;
    private static volatile int iodConfidence = -1;

    public static boolean onForeground() {
        return foreground;
    }

    public static boolean onNavi() {
        return navi;
    }

    public static int getScene() {
        return scene;
    }

    /**
     * True when the current scene is one of the comma-separated scene numbers in target.
     */
    public static boolean matchTargetScene(String target) {
        if (target == null) {
            return false;
        }
        // Compared as text after trimming: target "1, 2" matches scene 2, but "02" does not; an
        // empty target never matches.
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

    public static AmapLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * Only CMD_APP_IOD is acted on, with arg1 as the iod and arg2 as its confidence; other
     * commands and extra are ignored.
     */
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

    /**
     * Nothing in this program changes the scene or navigation state, so listeners are never called.
     */
    public static void addStatListener(MessageCenterListener listener) {
    }

    public static void removeStatListener(MessageCenterListener listener) {
    }
}
