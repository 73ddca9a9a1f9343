package com.amap.location.support.bean;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.ArrayList;
import java.util.List;

/**
 * One scan fingerprint: the cells and Wi-Fi access points seen together. Both lists are never
 * null.
 */
public class AmapFps {

    /**
     * Set here so readers can iterate without null checks; never assign null to either list.
     */
    public List<AmapCell> cells = new ArrayList<>();

    public List<AmapWifi> wifis = new ArrayList<>();
}
