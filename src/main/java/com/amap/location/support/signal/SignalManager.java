/*
 * Creates one instance of each signal source when the manager is constructed and returns that same
 * instance on every call. Registrations and the latest GNSS data kept in GnssSignal are therefore
 * shared by all users of this manager.
 */
package com.amap.location.support.signal;

/**
 * The phone's signal sources: GNSS, phone state, Wi-Fi, Bluetooth and telephony.
 */
public class SignalManager {

    private final GnssSignal gnss = new GnssSignal();
    private final PhoneStat phoneStat = new PhoneStat();
    private final WifiSignal wifi = new WifiSignal();
    private final BluetoothSignal bluetooth = new BluetoothSignal();
    private final TelephonySignal telephony = new TelephonySignal();

    public GnssSignal getGnss() {
        return gnss;
    }

    public PhoneStat getPhoneStat() {
        return phoneStat;
    }

    public WifiSignal getWifi() {
        return wifi;
    }

    public BluetoothSignal getBluetooth() {
        return bluetooth;
    }

    public TelephonySignal getTelephony() {
        return telephony;
    }
}
