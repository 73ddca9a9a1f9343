/*
 * Reads telephony and connectivity state through system services taken from the context held by
 * ApplicationHolder. getNetworkCoarseType maps the active network's transports onto the three
 * NETWORK_ constants, and getAmapCells turns the cell list into AmapCell objects through
 * ScanConverter, falling back to the legacy cell location. Neither method keeps state: each
 * fetches its service anew on every call and catches SecurityException by logging it and returning
 * the empty result.
 */
package com.amap.location.support.signal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.amap.location.platform.ApplicationHolder;
import com.amap.location.signal.impl.scan.ScanConverter;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.log.ALLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells around the phone and the kind of its data network.
 */
public class TelephonySignal {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Looked up on each call; the cast gives null when getSystemService returns null, which
     * getAmapCells checks.
     */
    private static TelephonyManager telephonyManager() {
        return (TelephonyManager) ApplicationHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Coarse kind of the active data network: 1 Wi-Fi, 2 mobile, 0 none or other.
     */
    public int getNetworkCoarseType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) ApplicationHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return NETWORK_NONE;
            }
            // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports
            // 1.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NETWORK_WIFI;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return NETWORK_MOBILE;
            }
        } catch (SecurityException e) {
            ALLog.e("TelephonySignal", e);
        }
        return NETWORK_NONE;
    }

    /**
     * Cells from getAllCellInfo; when that gives none, the serving cell from the legacy cell
     * location. Empty when nothing can be read.
     */
    @SuppressWarnings("deprecation")
    public List<AmapCell> getAmapCells() {
        try {
            TelephonyManager tm = telephonyManager();
            if (tm == null) {
                return new ArrayList<>();
            }
            String operator = tm.getNetworkOperator();
            List<CellInfo> infos = tm.getAllCellInfo();
            List<AmapCell> cells = ScanConverter.toAmapCells(infos, operator);
            if (cells != null && !cells.isEmpty()) {
                return cells;
            }
            // getSignalStrength exists only from API 28, so older devices pass a null strength to
            // the fallback.
            SignalStrength strength = Build.VERSION.SDK_INT >= 28 ? tm.getSignalStrength() : null;
            return ScanConverter.buildCellsFromLocation(tm.getCellLocation(), strength, operator);
        } catch (SecurityException e) {
            ALLog.e("TelephonySignal", e);
            return new ArrayList<>();
        }
    }
}
