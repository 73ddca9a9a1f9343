/*
 * Plain holder for the connected wifi that keeps both channel and frequency and both connected and
 * active flags, with the MAC kept in MacAddress's text form; it has no logic beyond getters.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * The connected wifi.
 */
public class WifiInfo2 {
    public MacAddress mac;
    public String ssid;
    public int rssi, channel, frequency;
    public boolean connected, active;
    public byte securityType, state;

    public MacAddress getMac() { return mac; }
    public String getSsid() { return ssid; }
    public int getRssi() { return rssi; }
    public int getChannel() { return channel; }
    public int getFrequency() { return frequency; }
    public boolean isConnected() { return connected; }
    public boolean isActive() { return active; }
    public byte getSecurityType() { return securityType; }
    public byte getState() { return state; }
}
