/*
 * Converts Android Wi-Fi and telephony scan objects into AmapWifi and AmapCell beans, stamping
 * each with times on the elapsed-realtime clock read from AmapContext's platform status. Wi-Fi
 * scan results pass one by one through fromScanResult into a list, and the connected access point
 * goes through fromWifiInfo. Cell data comes either from the legacy CellLocation API, which yields
 * at most one cell, or from a CellInfo list. Each CellInfo entry is mapped by its concrete radio
 * type, and normalizeTimestamp brings its report time onto that clock. splitMccMnc supplies
 * country and network codes to the branches whose platform object lacks them.
 */
package com.amap.location.signal.impl.scan;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.ReflectUtils;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanConverter {

    /**
     * Returned by splitMccMnc for unusable input, and every such caller gets the same array
     * instance.
     */
    private static final String[] DEFAULT_MCC_MNC = new String[] {"65535", "65535"};

    /**
     * Maps an ASU value linearly to dBm: ASU 0 gives -113 and ASU 31 gives -51.
     */
    public static int asuToDbm(int asu) {
        return 2 * asu - 113;
    }


    /**
     * Returns Integer.MAX_VALUE, the value the platform uses for an unknown TAC, unless
     * ManuUtil.isHuawei() holds and the reflective getHwTac call succeeds. Failures are logged.
     */
    private static int getHuaweiTac(CellIdentityNr cellIdentityNr) {
        if (ManuUtil.isHuawei()) {
            try {
                return ReflectUtils.invokeIntMethod(cellIdentityNr, "getHwTac");
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
        return Integer.MAX_VALUE;
    }


    /**
     * Converts a cell report time of unknown unit and clock into milliseconds on the
     * elapsedRealtime clock. A timestamp of 0, Integer.MAX_VALUE or Long.MAX_VALUE counts as
     * absent, and the current time is returned. Otherwise a candidate unit is accepted when it
     * brings the timestamp within 1% of the matching current clock. The offset is then the
     * report's age in milliseconds. Example: elapsedRealtime 100000 and timestamp 99,500,000,000
     * on SDK 29 give a ratio of 1.005, an offset of 100000 - 99500 = 500, and a result of 99500.
     */
    private static long normalizeTimestamp(long timestamp) {
        long elapsedRealtime = AmapContext.getPlatformStatus().getElapsedRealtime();
        long nanoTime = System.nanoTime();
        //第一：timestamp = elapsedRealtime  SDK 30
        //第二：timestamp = elapsedRealtimeNanos  SDK 29
        //第三：timestamp = System.nanoTime  SDK 28以下

        if (timestamp != 0 && timestamp != Integer.MAX_VALUE && timestamp != Long.MAX_VALUE) {
            long offset;
            //SDK30时 timestamp表示的是elapsedRealtime
            if (Build.VERSION.SDK_INT >= 30 && Math.abs((double) elapsedRealtime / timestamp - 1) < 0.01 ) {
                offset = elapsedRealtime - timestamp;
            } else if (Build.VERSION.SDK_INT == 29 && Math.abs((double) elapsedRealtime / timestamp * 1000000.0 - 1) < 0.01) {
                offset = (long)(elapsedRealtime - timestamp/1000000.0);
            } else if (Build.VERSION.SDK_INT < 29 && Math.abs((double) nanoTime / timestamp - 1) < 0.01) {
                offset = (long)((nanoTime - timestamp) / 1000000.0);
            } else if(Math.abs((double) elapsedRealtime / timestamp * 1000000.0 - 1) < 0.01) {
                offset = (long)(elapsedRealtime - timestamp / 1000000.0);
            } else if(Math.abs((double) elapsedRealtime / timestamp * 1000 - 1) < 0.01) {
                offset = (long)(elapsedRealtime - timestamp / 1000.0);
            } else if(Math.abs((double) elapsedRealtime / timestamp - 1) < 0.01) {
                offset = elapsedRealtime - timestamp;
            } else if(Math.abs((double) nanoTime / timestamp - 1) < 0.01) {
                offset = (long)((nanoTime - timestamp) / 1000000.0);
            }else if ( Build.VERSION.SDK_INT >= 30) {
                offset = elapsedRealtime - timestamp;
            }else if (Build.VERSION.SDK_INT == 29){
                offset = (long)(elapsedRealtime - timestamp/1000000.0);
            } else if (Build.VERSION.SDK_INT >= 29) {
                offset = 0;
            } else {
                offset = (long)((nanoTime - timestamp) / 1000000.0);
            }
            // A report time ahead of the clock gives a negative offset, which is clamped, so the
            // current time is returned.
            return elapsedRealtime - (offset >= 0 ? offset : 0);
        } else {
            return elapsedRealtime;
        }

    }



    /**
     * Builds a non-connected AmapWifi from one scan result. ScanResult.timestamp is in
     * microseconds since boot, so dividing by 1000 gives milliseconds comparable with
     * elapsedRealtime. Freshness is the age in whole seconds: now 100000 and timestamp 95000 give
     * 5.
     */
    private static AmapWifi fromScanResult(ScanResult scanResult) {
        if (null == scanResult) {
            return null;
        }

        AmapWifi wifi = new AmapWifi(false);
        wifi.mac = AmapWifi.macToLong(scanResult.BSSID);
        wifi.rssi = (short) scanResult.level;
        wifi.ssid = scanResult.SSID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wifi.frequency = scanResult.frequency;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            wifi.timestamp = scanResult.timestamp/1000;
        } else {
            // Before SDK 17 the scan time is not read, so the current time is used and freshness
            // comes out 0.
            wifi.timestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
        }
        wifi.freshness = (short) ((AmapContext.getPlatformStatus()
                .getElapsedRealtime() - wifi.timestamp) / 1000);
        // Clamps ages that come out negative, such as a timestamp slightly ahead of the clock
        // read.
        if (wifi.freshness < 0)
            wifi.freshness = 0;

        return wifi;
    }


    /**
     * Builds the connected AmapWifi, returning null when the BSSID converts to a MAC of 0.
     * WifiInfo carries no scan time, so the timestamp is the current time and freshness comes out
     * 0 or close to it.
     */
    public static AmapWifi fromWifiInfo(WifiInfo wifiInfo) {
        if (null == wifiInfo ||
                0 == AmapWifi.macToLong(wifiInfo.getBSSID())) {
            return null;
        }

        AmapWifi wifi = new AmapWifi(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wifi.frequency = wifiInfo.getFrequency();
        }
        wifi.mac = AmapWifi.macToLong(wifiInfo.getBSSID());
        wifi.rssi = wifiInfo.getRssi();
        wifi.ssid = wifiInfo.getSSID();
        wifi.timestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
        wifi.freshness = (short) ((AmapContext.getPlatformStatus()
                .getElapsedRealtime() - wifi.timestamp) / 1000);
        if (wifi.freshness < 0) {
            wifi.freshness = 0;
        }
        return wifi;
    }

    /**
     * Builds at most one cell from the legacy CellLocation API, taking mcc and mnc from the mccMnc
     * string. Returns an empty list for null, for other location types, or when anything throws,
     * because the cell is added only after all its fields are set.
     */
    public static List<AmapCell> buildCellsFromLocation(CellLocation cell, SignalStrength signalStrength, String mccMnc) {
        List<AmapCell> cellList = new ArrayList<>();
        try {
            AmapCell amapCell;
            String[] mccMncArray = splitMccMnc(mccMnc);
            if (cell instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cell;
                AmapCellGsm amapCellGsm = new AmapCellGsm(true,false);
                amapCell = amapCellGsm;
                amapCell.mcc = mccMncArray[0];
                amapCell.mnc = mccMncArray[1];
                amapCellGsm.lac = gsmCellLocation.getLac();
                amapCellGsm.cid = gsmCellLocation.getCid();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    amapCellGsm.psc = gsmCellLocation.getPsc();
                }
                if (signalStrength != null) {
                    int strength = signalStrength.getGsmSignalStrength();
                    // getGsmSignalStrength reports 99 when the strength is unknown, so 99 becomes
                    // Integer.MAX_VALUE instead of being converted, which would give 85 dBm.
                    amapCell.signalStrength = strength == 99 ? Integer.MAX_VALUE : ScanConverter.asuToDbm(strength);
                }
                // The legacy API gives no report time, so the current time is used.
                amapCell.lastUpdateSystemMills = AmapContext.getPlatformStatus().getElapsedRealtime();
            } else if (cell instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cell;
                AmapCellCdma amapCellCdma = new AmapCellCdma(true,false);
                amapCell = amapCellCdma;
                amapCell.mcc = mccMncArray[0];
                amapCell.mnc = mccMncArray[1];
                amapCellCdma.latitude = cdmaCellLocation.getBaseStationLatitude();
                amapCellCdma.longitude = cdmaCellLocation.getBaseStationLongitude();
                amapCellCdma.sid = cdmaCellLocation.getSystemId();
                amapCellCdma.nid = cdmaCellLocation.getNetworkId();
                amapCellCdma.bid = cdmaCellLocation.getBaseStationId();
                if (signalStrength != null) {
                    amapCell.signalStrength = signalStrength.getCdmaDbm();
                }
                amapCell.lastUpdateSystemMills = AmapContext.getPlatformStatus().getElapsedRealtime();
            } else {
                return cellList;
            }
            cellList.add(amapCell);
            return cellList;
        } catch (Throwable th) {
            ALLog.w("FPSUtils", "", th);
            return cellList;
        }
    }

    /**
     * Converts each scan result and skips nulls; a null input list gives an empty list, not null.
     */
    public static List<AmapWifi> toAmapWifiList(List<ScanResult> list) {
        List<AmapWifi> wifiList = new ArrayList<>();
        if (list != null) {
            for (ScanResult item : list) {
                AmapWifi amapWifi = fromScanResult(item);
                if (amapWifi != null) {
                    wifiList.add(amapWifi);
                }
            }
        }
        return wifiList;
    }


    /**
     * Maps each CellInfo by its concrete type into an AmapCell. Returns null when the SDK is below
     * 17 or the list is null or empty. Otherwise it returns a list that may be partial, because a
     * Throwable ends the loop but keeps the cells added so far. GSM, WCDMA and LTE take mcc and
     * mnc from the cell identity, CDMA takes them from the mccMnc string, and NR uses its string
     * getters with "0" for empty.
     */
    public static List<AmapCell> toAmapCells(List<CellInfo> cellInfoList, String mccMnc) {
        List<AmapCell> amapCells = new ArrayList<>();
        int sdkInt;
        try {
            if (Build.VERSION.SDK_INT < 17 || cellInfoList == null) {
                return null;
            }
            if (cellInfoList.size() <= 0) {
                return null;
            }
            String[] mccMncArray = splitMccMnc(mccMnc);
            for (CellInfo cellInfo : cellInfoList) {
                AmapCell amapCell = null;
                if (cellInfo instanceof CellInfoCdma) {
                    CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                    CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                    AmapCellCdma cellCdma = new AmapCellCdma(cellInfoCdma.isRegistered(), true);
                    amapCell = cellCdma;
                    amapCell.mcc = mccMncArray[0];
                    amapCell.mnc = mccMncArray[1];
                    cellCdma.latitude = cellIdentityCdma.getLatitude();
                    cellCdma.longitude = cellIdentityCdma.getLongitude();
                    cellCdma.sid = cellIdentityCdma.getSystemId();
                    cellCdma.nid = cellIdentityCdma.getNetworkId();
                    cellCdma.bid = cellIdentityCdma.getBasestationId();
                    cellCdma.signalStrength = cellInfoCdma.getCellSignalStrength().getCdmaDbm();
                    cellCdma.asuLevel = cellInfoCdma.getCellSignalStrength().getAsuLevel();
                    // Each cell is added to the list before its timestamps are set below, so a
                    // failure there leaves an added cell with its timestamps unset.
                    amapCells.add(cellCdma);
                } else if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                    AmapCellGsm cellGsm = new AmapCellGsm(cellInfoGsm.isRegistered(), true);
                    amapCell = cellGsm;
                    amapCell.mcc = String.valueOf(cellIdentityGsm.getMcc());
                    amapCell.mnc = String.valueOf(cellIdentityGsm.getMnc());
                    cellGsm.lac = cellIdentityGsm.getLac();
                    cellGsm.cid = cellIdentityGsm.getCid();
                    amapCell.signalStrength = cellInfoGsm.getCellSignalStrength().getDbm();
                    amapCell.asuLevel = cellInfoGsm.getCellSignalStrength().getAsuLevel();
                    sdkInt = Build.VERSION.SDK_INT;
                    // Fields behind these checks need the given API level and keep their bean
                    // defaults on older releases.
                    if (sdkInt >= 24) {
                        cellGsm.arfcn = cellIdentityGsm.getArfcn();
                        cellGsm.bsic = cellIdentityGsm.getBsic();
                    }

                    if (sdkInt >= 26) {
                        cellGsm.timingAdvance = cellInfoGsm.getCellSignalStrength().getTimingAdvance();
                    }
                    amapCells.add(cellGsm);
                } else if (Build.VERSION.SDK_INT >= 18 && (cellInfo instanceof CellInfoWcdma)) {
                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                    AmapCellWcdma amapCellWcdma = new AmapCellWcdma(cellInfoWcdma.isRegistered(), true);
                    amapCell = amapCellWcdma;
                    amapCell.mcc = String.valueOf(cellIdentityWcdma.getMcc());
                    amapCell.mnc = String.valueOf(cellIdentityWcdma.getMnc());
                    amapCellWcdma.lac = cellIdentityWcdma.getLac();
                    amapCellWcdma.cid = cellIdentityWcdma.getCid();
                    amapCellWcdma.psc = cellIdentityWcdma.getPsc();
                    amapCell.signalStrength = cellInfoWcdma.getCellSignalStrength().getDbm();
                    amapCell.asuLevel = cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                    if (Build.VERSION.SDK_INT >= 24) {
                        amapCellWcdma.uarfcn = cellIdentityWcdma.getUarfcn();
                    }

                    amapCells.add(amapCellWcdma);
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                    AmapCellLte amapCellLte = new AmapCellLte(cellInfoLte.isRegistered());
                    amapCell = amapCellLte;
                    amapCell.mcc = String.valueOf(cellIdentityLte.getMcc());
                    amapCell.mnc = String.valueOf(cellIdentityLte.getMnc());
                    amapCellLte.tac = cellIdentityLte.getTac();
                    amapCellLte.ci = cellIdentityLte.getCi();
                    amapCellLte.pci = cellIdentityLte.getPci();
                    amapCell.signalStrength = cellInfoLte.getCellSignalStrength().getDbm();
                    amapCell.asuLevel = cellInfoLte.getCellSignalStrength().getAsuLevel();
                    sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 24) {
                        amapCellLte.earfcn = cellIdentityLte.getEarfcn();
                    }
                    if (sdkInt >= 17) {
                        amapCellLte.timingAdvance = cellInfoLte.getCellSignalStrength().getTimingAdvance();
                    }

                    if (sdkInt >= 26) {
                        amapCellLte.rsrp = cellInfoLte.getCellSignalStrength().getRsrp();
                        amapCellLte.rsrq = cellInfoLte.getCellSignalStrength().getRsrq();
                        amapCellLte.rssnr = cellInfoLte.getCellSignalStrength().getRssnr();
                    }

                    amapCells.add(amapCellLte);
                } else {
                    // Entries of any other type leave amapCell null, so nothing is added or
                    // timestamped for them.
                    if (Build.VERSION.SDK_INT >= 29 && (cellInfo instanceof CellInfoNr)) {
                        CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                        CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                        CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
                        AmapCellNr amapCellNr = new AmapCellNr(cellInfoNr.isRegistered());
                        amapCell = amapCellNr;
                        amapCell.mcc = TextUtils.isEmpty(cellIdentityNr.getMccString()) ? "0" : cellIdentityNr.getMccString();
                        amapCell.mnc = TextUtils.isEmpty(cellIdentityNr.getMncString()) ? "0" : cellIdentityNr.getMncString();
                        amapCellNr.tac = cellIdentityNr.getTac();

                        if (amapCellNr.tac == Integer.MAX_VALUE && ManuUtil.isHuawei()) {
                            //如果tac的值是MAX_VALUE，再判断是不是华为手机，是华为才使用getHwTac获取华为拓展的tac
                            amapCellNr.tac = getHuaweiTac(cellIdentityNr);
                        }
                        amapCellNr.pci = cellIdentityNr.getPci();
                        amapCellNr.nci = cellIdentityNr.getNci();
                        // For NR the stored signalStrength is SS-RSRP rather than a generic dBm
                        // reading.
                        amapCell.signalStrength = cellSignalStrengthNr.getSsRsrp();
                        amapCell.asuLevel = cellSignalStrengthNr.getAsuLevel();
                        amapCellNr.nrarfcn = cellIdentityNr.getNrarfcn();
                        amapCellNr.ssRsrq = cellSignalStrengthNr.getSsRsrq();
                        amapCellNr.ssSinr = cellSignalStrengthNr.getSsSinr();
                        amapCells.add(amapCellNr);
                    }
                }
                if (amapCell != null) {
                    // getTimeStamp is in nanoseconds, so dividing by 1,000,000 gives milliseconds.
                    amapCell.lastUpdateSystemMills = cellInfo.getTimeStamp() / 1000000;
                    long timestamp;
                    // The raw value is in milliseconds from SDK 30 on and in nanoseconds before
                    // it; normalizeTimestamp works out the unit by comparing it with the current
                    // clocks.
                    if (Build.VERSION.SDK_INT >= 30) {
                        timestamp = cellInfo.getTimestampMillis();
                    } else {
                        timestamp = cellInfo.getTimeStamp();
                    }
                    amapCell.timeStamp = normalizeTimestamp(timestamp);
                }
            }
        } catch (Throwable th) {
            ALLog.w("FPSUtils", "", th);
        }
        return amapCells;
    }

    /**
     * Splits after the third character: "46000" gives "460" and "00", and "4600" gives "460" and
     * "0". Null, empty or shorter input gives DEFAULT_MCC_MNC. The characters are not checked to
     * be digits.
     */
    private static String[] splitMccMnc(String mccMnc) {
        if (!TextUtils.isEmpty(mccMnc) && mccMnc.length() >= 4) {
            return new String[]{mccMnc.substring(0, 3), mccMnc.substring(3)};
        }
        return DEFAULT_MCC_MNC;
    }
}
