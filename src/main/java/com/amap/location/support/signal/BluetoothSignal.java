/*
 * Permission checks go through PhoneStat.granted, and the switch state comes from the adapter of
 * the system BluetoothManager.
 */
package com.amap.location.support.signal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.amap.location.platform.ApplicationHolder;

/**
 * Bluetooth permission and switch.
 */
public class BluetoothSignal {

    public boolean hasBluetoothPermission() {
        // From API 31 the runtime Bluetooth permissions are BLUETOOTH_SCAN and BLUETOOTH_CONNECT,
        // and either one counts as enough here.
        if (Build.VERSION.SDK_INT >= 31) {
            return PhoneStat.granted(Manifest.permission.BLUETOOTH_SCAN) || PhoneStat.granted(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return PhoneStat.granted(Manifest.permission.BLUETOOTH);
    }

    public boolean isBluetoothOn() {
        try {
            BluetoothManager bm = (BluetoothManager) ApplicationHolder.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            // Devices without Bluetooth give no manager or no adapter, and both cases read as off.
            BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
