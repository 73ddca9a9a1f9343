/*
 * Prepares one device scan for the network-location tests. It initialises AmapContext, then gives
 * the Wi-Fi and telephony shadows a single access point and a single registered LTE cell. It
 * starts a LocationServer with port argument 0 and the stubs/locserver/locations.txt data file,
 * and stores the server's URL in the cloud setting under NetworkRequester.SERVER_URL_KEY. The
 * caller receives the running server and stops it when done.
 */
package com.amap.location.networklocator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;

import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.util.Collections;

import locserver.LocationServer;

/** The device sees LTE cell 4566/12345 and access point 00:11:22:33:44:55, both in the stand-in's data. */
public class ScanFixture {

    public static LocationServer start(Application app) throws Exception {
        AmapContext.init(app);
        // The single scan result is an access point at -50 dBm on 2412 MHz, with an empty
        // capabilities string.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -50, 2412)));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Operator 46000 agrees with the cell's MCC 460 and MNC 00.
        shadowOf(tm).setNetworkOperator("46000");
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4566).setCi(12345).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-85).build()).build()));
        // The relative path resolves against the test run's working directory.
        LocationServer server = new LocationServer(0, new File("stubs/locserver/locations.txt"));
        // The URL is read from the started server, so requests reach the address it actually
        // holds.
        AmapCloudManager.getInstance().setCloud(NetworkRequester.SERVER_URL_KEY, server.getUrl());
        return server;
    }
}
