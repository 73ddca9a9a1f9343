package org.cocos2dx.javascript;

/**
 * Settings the JS side hands over in initPay.
 */
public class Config {
    // The location service API key; set from the initPay JSON (apmap_appId or amapKey).
    public static String apmap_appId = "";
}
