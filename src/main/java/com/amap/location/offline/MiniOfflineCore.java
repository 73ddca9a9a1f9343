/*
 * Estimates a coarse network location offline by matching a fingerprint's cell towers, plus its
 * nearby Wi-Fi keys, against records in the shared MiniOfflineStore singleton, and feeds that
 * store from online results. cacheNetwork turns each fresh, valid cell of a fingerprint into a
 * MiniCellRecord carrying the result's scaled coordinates, accuracy, signal weight and joined
 * Wi-Fi keys. locate encodes the fingerprint's cells the same way, queries the store with the main
 * cells first and the neighbouring cells as a fallback, then averages the matched records weighted
 * by signal. Both paths encode keys with MacAddressCodec, so stored keys and queried keys line up.
 */
package com.amap.location.offline;

import com.amap.location.offline.mini.model.MiniCellRecord;
import com.amap.location.offline.mini.store.MiniOfflineStore;
import com.amap.location.offline.mini.util.MacAddressCodec;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MiniOfflineCore {

    // coordinates are stored as integer degrees * 1e6
    private double coordScale = 1000 * 1000;

    /**
     * Orders Wi-Fi scans strongest first, so the 30-entry cap in collectWifiKeys keeps the
     * strongest access points.
     */
    private WifiRssiComparator rssiComparator = new WifiRssiComparator();

    /**
     * Counts saves made by cacheNetwork since the store was last trimmed.
     */
    private int updateCount;

    /**
     * Runs init and then trim on the shared singleton store every time an instance is created.
     */
    public MiniOfflineCore() {
        MiniOfflineStore.getInstance().init();
        MiniOfflineStore.getInstance().trim();
    }

    private static class WifiRssiComparator implements Comparator<AmapWifi> {
        @Override
        public int compare(AmapWifi first, AmapWifi second) {
            // The arguments are reversed so a higher rssi sorts first, e.g. -40 comes before -70.
            return Integer.compare(second.rssi, first.rssi);
        }
    }

    // maps a signal strength in dBm to a weight between 10 and 100; 99 is treated as unknown
    private int mapSignalStrength(int signalStrength) {
        // In range the weight is the dBm value plus 130: -85 gives 45. Values at or below -120
        // clamp to 10 and values at or above -30 clamp to 100. The unknown marker 99 gets 1, below
        // every clamped weight.
        if (signalStrength == 99) {
            return 1;
        } else if (signalStrength <= -120) {
            return 10;
        } else if (signalStrength >= -30) {
            return 100;
        }
        return signalStrength + 130;
    }

    /**
     * Computes a weighted centroid of the matched records. Each record's weight is its stored
     * signal plus the current weight in signalMap for its cellKey, so every cellKey must be a key
     * of signalMap. Example: weights 50 and 150 give lat = (lat1·50 + lat2·150) / 200. Returns
     * null for null records or a zero total weight.
     */
    private AmapLocationNetwork buildNetwork(HashMap<Long, Integer> signalMap, List<MiniCellRecord> records, int accuracy) {
        if (records == null) {
            return null;
        }
        double weighted_lat = 0;
        double weighted_lng = 0;
        int total = 0;
        Iterator it = records.iterator();
        while (it.hasNext()) {
            MiniCellRecord record = (MiniCellRecord) it.next();
            int w = record.signal + signalMap.get(record.cellKey).intValue();
            total += w;
            // Stored integer coordinates are divided back by 1e6, e.g. 39904200 becomes 39.9042.
            weighted_lat += record.latitude / coordScale * w;
            weighted_lng += record.longitude / coordScale * w;
        }
        if (total == 0) {
            return null;
        }
        AmapLocationNetwork amapLocationNetwork = new AmapLocationNetwork();
        amapLocationNetwork.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
        amapLocationNetwork.setCoord(String.valueOf(0));
        amapLocationNetwork.setCacheType("mini");
        amapLocationNetwork.setLongitude(weighted_lng / total);
        amapLocationNetwork.setLatitude(weighted_lat / total);
        amapLocationNetwork.setAccuracy(accuracy);
        return amapLocationNetwork;
    }

    /**
     * Keeps only scans whose age is below wifiValidTime, sorts them strongest first, and encodes
     * up to 30 MACs. A null fingerprint or no scans yields an empty list.
     */
    private List<Long> collectWifiKeys(AmapFps fps) {
        ArrayList<Long> list = new ArrayList<>();
        if (fps != null && fps.wifis.size() > 0) {
            ArrayList<AmapWifi> freshWifis = new ArrayList<>();
            for (AmapWifi wifi : fps.wifis) {
                int ageMillis = (int) (AmapContext.getPlatformStatus().getCurrentTimeMillis() - wifi.lastUpdateUtcMills);
                if (ageMillis < MiniOfflineConfig.wifiValidTime) {
                    freshWifis.add(wifi);
                }
            }
            Collections.sort(freshWifis, rssiComparator);
            int limit = Math.min(freshWifis.size(), 30);
            for (int i = 0; i < limit; i++) {
                long mac = MacAddressCodec.encode(freshWifis.get(i).mac);
                // Encoded keys equal to -1 are left out of the list.
                if (mac != -1) {
                    list.add(mac);
                }
            }
        }
        return list;
    }

    /**
     * Joins the keys with commas and no trailing separator: [11, 22, 33] gives "11,22,33", and an
     * empty list gives "".
     */
    private String joinWifiKeys(AmapFps amapFps) {
        List<Long> list = collectWifiKeys(amapFps);
        StringBuffer wifiHashKeys = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            wifiHashKeys.append(list.get(i));
            if (i < list.size() - 1) {
                wifiHashKeys.append(",");
            }
        }
        return wifiHashKeys.toString();
    }

    /**
     * Returns null for a null fingerprint, no cells, no store match, or any thrown error.
     * Otherwise it returns the weighted centroid from the main-cell query or, failing that, from
     * the neighbour query.
     */
    public AmapLocationNetwork locate(AmapFps fps, int accuracy) {
        AmapLocationNetwork network;
        try {
            if (fps == null) {
                return null;
            }
            List<AmapCell> cells = fps.cells;
            if (cells == null) {
                return null;
            }
            if (cells.size() <= 0) {
                return null;
            }
            AmapContext.getPlatformStatus().getElapsedRealtime();
            String mainCells = "";
            String secondaryCells = "";
            HashMap<Long, Integer> rssiMap = new HashMap<>();
            Iterator it = fps.cells.iterator();
            while (it.hasNext()) {
                AmapCell cell = (AmapCell) it.next();
                // A cell counts only if it is valid and was updated within cellValidTime; all
                // other cells are ignored entirely.
                if (cell != null && cell.valid()) {
                    if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - cell.lastUpdateUtcMills
                            <= MiniOfflineConfig.cellValidTime) {
                        long key = MacAddressCodec.encode(cell.getKey());
                        String keyText = String.valueOf(key);
                        // Main cells go into mainCells and the rest into secondaryCells, each as a
                        // comma-separated key list; neighbours with keys 5 and 7 give "5,7".
                        if (cell.main) {
                            String separator = "";
                            StringBuilder builder = new StringBuilder().append(mainCells);
                            if (!TextUtils.isEmpty(mainCells)) {
                                separator = ",";
                            }
                            mainCells = builder.append(separator).append(keyText).toString();
                        } else {
                            StringBuilder builder = new StringBuilder().append(secondaryCells);
                            if (!TextUtils.isEmpty(secondaryCells)) {
                                keyText = "," + keyText;
                            }
                            secondaryCells = builder.append(keyText).toString();
                        }
                        // The map holds one weight per key, so a repeated key keeps the weight of
                        // the last cell seen.
                        rssiMap.put(key, mapSignalStrength(cell.signalStrength));
                    }
                }
            }
            List<Long> wifiKeys = collectWifiKeys(fps);
            List<MiniCellRecord> mainRecords;
            // The main-cell query is capped at 100 records and also passes the Wi-Fi keys. An
            // empty main list, or zero records, leaves network null.
            if (!TextUtils.isEmpty(mainCells) && (mainRecords = MiniOfflineStore.getInstance()
                    .query(mainCells, wifiKeys, 100)).size() > 0) {
                network = buildNetwork(rssiMap, mainRecords, accuracy);
            } else {
                network = null;
            }
            if (network != null) {
                UpTunnel.addCount(100807);
            }
            // fall back to neighbouring cells when the main cell gives no result
            if (network == null && accuracy > 1000 && !TextUtils.isEmpty(secondaryCells)) {
                int limit = 0;
                // The tiers are picked by accuracy: for example, 1800 falls into the second tier
                // and uses assocLimit2. Above 3000, limit stays 0 and is passed to the query as
                // is.
                if (accuracy <= 1500) {
                    limit = MiniOfflineConfig.assocLimit1;
                    UpTunnel.addCount(100812);
                } else if (accuracy <= 2000) {
                    limit = MiniOfflineConfig.assocLimit2;
                    UpTunnel.addCount(100813);
                } else if (accuracy <= 3000) {
                    limit = MiniOfflineConfig.assocLimit3;
                    UpTunnel.addCount(100814);
                } else {
                    UpTunnel.addCount(100815);
                }
                List<MiniCellRecord> secondaryRecords = MiniOfflineStore.getInstance()
                        .query(secondaryCells, wifiKeys, limit);
                if (secondaryRecords.size() > 0) {
                    network = buildNetwork(rssiMap, secondaryRecords, accuracy);
                }
                // The success counter is chosen by comparing limit against the same config values
                // in tier order.
                if (network != null) {
                    if (limit == MiniOfflineConfig.assocLimit1) {
                        UpTunnel.addCount(100808);
                    } else if (limit == MiniOfflineConfig.assocLimit2) {
                        UpTunnel.addCount(100809);
                    } else if (limit == MiniOfflineConfig.assocLimit3) {
                        UpTunnel.addCount(100810);
                    } else {
                        UpTunnel.addCount(100811);
                    }
                }
            }
            return network;
        } catch (Throwable th) {
            ALLog.e("MiniOfflineCore", th);
            return null;
        }
    }

    /**
     * Stores an online location result against the fingerprint's fresh, valid cells so locate can
     * reuse it later. Nothing is stored when either argument is missing, when the fingerprint has
     * no cells, or when the result fails the checks below. Exceptions are logged and swallowed.
     */
    public void cacheNetwork(AmapFps amapFps, AmapLocationNetwork amapLocationNetwork) {
        try {
            if (amapFps != null) {
                List<AmapCell> list = amapFps.cells;
                if (!(list == null || list.size() <= 0 || amapLocationNetwork == null)) {
                    // A fingerprint with more than 100 cells is not cached at all.
                    if (amapFps.cells.size() > 100) {
                        return;
                    }
                    // Results whose retype is "14" or "4" are never cached.
                    if (!"14".equals(amapLocationNetwork.getRetype()) && !"4".equals(amapLocationNetwork.getRetype())) {
                        // Only results with an accuracy of 550 or better are kept.
                        if (amapLocationNetwork.getAccuracy() <= 550.0f) {
                            HashMap<Long, MiniCellRecord> cellRecords = new HashMap<>();
                            String wifiHashKeys = joinWifiKeys(amapFps);
                            String allCellNums = "";
                            for (AmapCell curTower : amapFps.cells) {
                                if (curTower != null && curTower.valid() && AmapContext.getPlatformStatus().getCurrentTimeMillis() - curTower.lastUpdateUtcMills <= MiniOfflineConfig.cellValidTime) {
                                    long hash = MacAddressCodec.encode(curTower.getKey());
                                    String hashText = String.valueOf(hash);
                                    StringBuilder builder = new StringBuilder().append(allCellNums);
                                    if (!TextUtils.isEmpty(allCellNums)) {
                                        hashText = "," + hashText;
                                    }
                                    allCellNums = builder.append(hashText).toString();
                                    // Coordinates are scaled and rounded, e.g. 39.9042 becomes
                                    // 39904200. Accuracy is truncated to an int, and the time is
                                    // converted from milliseconds to seconds. A repeated key
                                    // replaces the earlier record in the map but is still appended
                                    // to allCellNums.
                                    cellRecords.put(hash, new MiniCellRecord(curTower.main, false, hash, (int) Math.round(amapLocationNetwork.getLatitude() * coordScale), (int) Math.round(amapLocationNetwork.getLongitude() * coordScale), (int) amapLocationNetwork.getAccuracy(), mapSignalStrength(curTower.signalStrength), wifiHashKeys, amapLocationNetwork.getLocationUtcTime() / 1000));
                                }
                            }
                            if (!TextUtils.isEmpty(allCellNums)) {
                                // The group is saved only when at least one cell qualified, while
                                // saveRecords runs even with an empty map.
                                MiniOfflineStore.getInstance().saveCellGroup(allCellNums, cellRecords);
                            }
                            MiniOfflineStore.getInstance().saveRecords(cellRecords);
                            // count is read before the increment, so trim fires when it reaches
                            // 101, on the 102nd save after each reset.
                            int count = this.updateCount;
                            this.updateCount = count + 1;
                            if (count > 100) {
                                this.updateCount = 0;
                                MiniOfflineStore.getInstance().trim();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ALLog.e("MiniOfflineCore", e);
        }
    }
}
