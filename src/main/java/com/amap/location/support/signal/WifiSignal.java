/*
 * Reads Wi-Fi state from the WifiManager of the application context and converts scan results and
 * the current connection into AmapWifi objects through ScanConverter, without keeping state
 * between calls.
 */
package com.amap.location.support.signal;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.amap.location.platform.ApplicationHolder;
import com.amap.location.signal.impl.scan.ScanConverter;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi state and the access points of the last scan.
 */
public class WifiSignal {

    private static WifiManager wifiManager() {
        return (WifiManager) ApplicationHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        WifiManager wm = wifiManager();
        // False when the service cannot be obtained.
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * The last scan's access points, then the connected one (marked connected); empty when Wi-Fi
     * cannot be read.
     */
    public List<AmapWifi> getAmapWifis() {
        // Created before the try, so a SecurityException thrown part way still returns whatever
        // was already added, for example the scan results without the connected entry.
        List<AmapWifi> wifis = new ArrayList<>();
        try {
            WifiManager wm = wifiManager();
            if (wm == null) {
                return wifis;
            }
            wifis.addAll(ScanConverter.toAmapWifiList(wm.getScanResults()));
            AmapWifi connected = ScanConverter.fromWifiInfo(wm.getConnectionInfo());
            if (connected != null) {
                wifis.add(connected);
            }
        } catch (SecurityException e) {
            ALLog.e("WifiSignal", e);
        }
        return wifis;
    }
}
