/*
 * Each check asks the platform again on every call, and nothing is cached. granted is
 * package-private so BluetoothSignal can use it too.
 */
package com.amap.location.support.signal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.amap.location.platform.ApplicationHolder;

/**
 * Permissions and switches of the phone.
 */
public class PhoneStat {

    /**
     * Checks the permission against the application context, so the answer is for the whole app
     * process.
     */
    static boolean granted(String permission) {
        return ApplicationHolder.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission() {
        // Either the fine or the coarse permission counts as having location permission.
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Only approximate location is allowed: coarse granted, fine not.
     */
    public boolean isLocationDim() {
        // For example, coarse granted with fine denied gives true, and both granted gives false.
        return granted(Manifest.permission.ACCESS_COARSE_LOCATION) && !granted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean hasReadPhoneStatePermission() {
        return granted(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean hasStoragePermission() {
        // Either of the two storage permissions is enough.
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean isLocationOn() {
        LocationManager lm = (LocationManager) ApplicationHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // From API 28 the master location switch is read directly. Earlier versions count location
        // as on when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isAirplaneModeOn() {
        // Any nonzero value of the global setting means on. A missing setting defaults to 0, which
        // reads as off.
        return Settings.Global.getInt(ApplicationHolder.getContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) ApplicationHolder.getContext().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager reads as screen off. isInteractive reports whether the device is
        // ready to interact with the user.
        return pm != null && pm.isInteractive();
    }
}
