/*
 * Counts location jumps in a stream of fixes through the synchronized singleton method onLocation.
 * Each fix is stamped with its UTC time under "jumpTime". The detector keeps the last accepted fix
 * and at most one pending suspect. A fix reached at 1200 km/h or more within 1 to 15 seconds
 * becomes pending and is counted at once. The next fix then decides with isZigzag whether it was
 * an out-and-back jump. Counters record source types and type pairs, distance buckets, and ten
 * jumps within a minute.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.LinkedList;

/**
 * 跳点统计工具类
 */
public class JumpDetector {
    /**
     * Reference fix that new fixes are measured against; null until the first call.
     */
    private AmapLocation lastLocation;
    /**
     * Suspected jump held until the next different fix confirms or accepts it.
     */
    private AmapLocation pendingLocation;
    private JumpFrequencyCounter jumpFrequency = new JumpFrequencyCounter();
    /**
     * volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile JumpDetector instance = null;

    /**
     * 跳点频率计算
     */
    class JumpFrequencyCounter {
        /**
         * Sliding window of at most ten jump times. Once full, every new jump checks the span:
         * with the first entry at 0 s and the tenth at 50 s, the frequent-jump counter goes up.
         */
        private LinkedList<Long> jumpTimes = new LinkedList<>();

        public void recordJump() {

            if (jumpTimes.size() == 10) {
                jumpTimes.removeFirst();
            }

            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            jumpTimes.add(now);

            if (jumpTimes.size() == 10) {
                if (now - jumpTimes.get(0) < 60 * 1000) {
                    ALLog.i("locJumpStatisticsUtil", "jump frequently");
                    UpTunnel.addCount(100702);
                }
            }
        }
    }

    private JumpDetector() {
    }

    public static JumpDetector getInstance() {
        if (instance == null) {
            // lock is a static field declared later in the file, but it is set during class
            // initialization, before any call can get here.
            synchronized (lock) {
                if (instance == null) {
                    instance = new JumpDetector();
                }
            }
        }
        return instance;
    }

    private static Object lock = new Object();

    /**
     * 跳点场景统计
     */
    private void countJumpType(int locationType) {
        // Types 0 and other values fall to default and count nothing.
        switch (locationType) {
            case 1:
                UpTunnel.addCount(100200);
                break;
            case 2:
                UpTunnel.addCount(100201);
                break;
            case 3:
                UpTunnel.addCount(100202);
                break;
            case 4:
                UpTunnel.addCount(100203);
                break;
            case 5:
                UpTunnel.addCount(100204);
                break;
            case 6:
                UpTunnel.addCount(100205);
                break;
            default:
                break;

        }
    }

    private boolean isJump(AmapLocation previous, AmapLocation location) {

        long lastTime = previous.getOptAttrLong("jumpTime", -1);
        long thisTime = location.getOptAttrLong("jumpTime", -1);
        // Integer division gives whole seconds, so a gap below 1000 ms becomes 0 and is not a
        // jump. A gap of 2500 ms counts as 2 s.
        long deltTime = (thisTime - lastTime) / 1000;
        if (deltTime > 15) {
            return false;
        }
        if (deltTime <= 0) {
            return false;
        }

        //相距两点的距离
        double deltDis = DistanceUtils.distance(previous.getLongitude(), previous.getLatitude(), location.getLongitude(), location.getLatitude());

        //速度（kph）
        double speed = deltDis * 3.6 / deltTime;
        // Treating the distance as meters, 1000 over 2 s gives 1800 and counts as a jump, while
        // 600 over 2 s gives 1080 and does not.
        if (speed < 1200) {
            return false;
        }

        return true;
    }

    /**
     * 是否是跳点
     * 来回两次位置偏移比其他点都大
     */
    private boolean isZigzag(AmapLocation pre, AmapLocation suspect, AmapLocation next) {
        //suspect点比当前飞点到两端都远
        double disPre = DistanceUtils.distance(pre.getLongitude(), pre.getLatitude(), suspect.getLongitude(), suspect.getLatitude());
        double disNext = DistanceUtils.distance(suspect.getLongitude(), suspect.getLatitude(), next.getLongitude(), next.getLatitude());

        // Both legs must be at least 1000 and the lateral offset of the three points at most 10
        // before the suspect counts as a jump.
        if (disPre < 1000) {
            return false;
        }
        if (disNext < 1000) {
            return false;
        }

        //垂直距离要小
        double disVertical = LocationGeometry.lateralOffset(pre, suspect, next);
        if (disVertical > 10) {
            return false;
        }

        return true;
    }

    /**
     * 定位结果来源类型
     */
    private int getLocationType(AmapLocation location) {

        if (location == null) {
            return 0;
        }

        int type = 0;
        String provider = location.getProvider();
        if ("network".equals(provider)) {//wifi or cell
            // The cast expects every "network" fix to be an AmapLocationNetwork. Unknown cache
            // types stay 0 and are skipped by the stats.
            String cacheType = ((AmapLocationNetwork) location).getCacheType();
            if ("new".equals(cacheType)) {//net
                type = 1;
            } else if ("mem".equals(cacheType)) {//cache
                type = 3;
            } else if ("file".equals(cacheType) || "wifioff".equals(cacheType)) {//offline
                type = 4;
            }
        } else if ("gps".equals(provider)) {//gps
            type = 5;
        } else if ("indoor".equals(provider)) {//indoor
            type = 6;
        } else {
            ALLog.w("locJumpStatisticsUtil", "unknow type " + provider);
        }
        return type;
    }

    /**
     * 漂移场景统计
     */
    private void recordJumpStats(AmapLocation locationA, AmapLocation locationB) {
        int typeA = getLocationType(locationA);
        int typeB = getLocationType(locationB);

        if (typeA == 0 || typeB == 0) {
            return;
        }

        //wifi or cell==1
        typeA -= 1;
        typeB -= 1;
        //按前后类型组合统计
        UpTunnel.addCount(100120 + typeA * 6 + typeB);

        double distance = DistanceUtils.distance(locationA.getLongitude(), locationA.getLatitude(), locationB.getLongitude(), locationB.getLatitude());
        // Over 50000 also requests a log upload; the two distance buckets exclude each other.
        if (distance > 50000) {
            UpTunnel.addCount(100701);
            UpTunnel.uploadLogCmd();
        } else if (distance > 5000) {
            UpTunnel.addCount(100700);
        }

        jumpFrequency.recordJump();
    }

    private boolean isSameCoordinate(AmapLocation locationA, AmapLocation locationB) {
        if (locationA == null || locationB == null) {
            return false;
        }
        //保留7位小数
        int latA = (int) (locationA.getLatitude() * 10000000);
        int lonA = (int) (locationA.getLongitude() * 10000000);
        int latB = (int) (locationB.getLatitude() * 10000000);
        int lonB = (int) (locationB.getLongitude() * 10000000);
        return latA == latB && lonA == lonB;
    }

    /**
     * 每一个新的定位结果都调这个方法
     */
    public synchronized void onLocation(AmapLocation location) {

        try {
            if (location != null) {
                // The stamp is set before any comparison, so isJump and the same-coordinate
                // refresh both read this fix's own time.
                location.putOptAttr("jumpTime", location.getLocationUtcTime());
            }

            AmapLocation lastTempLocation = lastLocation;
            //第一个直接记录
            if (lastTempLocation == null) {
                lastLocation = location;
                return;
            }

            //上一个点同样的位置，更新timestamp
            AmapLocation amapLocation = pendingLocation != null ? pendingLocation : lastTempLocation;
            if (isSameCoordinate(amapLocation, location)) {
                amapLocation.putOptAttr("jumpTime", location.getLocationUtcTime());
                return;
            }

            //如果有待处理的点
            if (pendingLocation != null) {
                //看该点是否是跳点，不是则作为正常点
                if (isZigzag(lastLocation, pendingLocation, location)) {
                    // A confirmed zigzag counts the suspect's type and the suspect-to-current
                    // pair, then drops the suspect by making the current fix the reference.
                    countJumpType(getLocationType(pendingLocation));
                    recordJumpStats(pendingLocation, location);
                    lastLocation = location;
                    pendingLocation = null;
                    return;
                } else {
                    // The suspect is accepted as the reference, and the current fix is then tested
                    // against it below.
                    lastLocation = pendingLocation;
                    pendingLocation = null;
                }
            }

            //判断是否跳点，如果有，保留该点，等下一个点确认
            if (isJump(lastLocation, location)) {
                // The pair stats and frequency are recorded here already, so a jump confirmed on
                // the next fix is recorded twice.
                pendingLocation = location;
                recordJumpStats(lastLocation, location);
                return;
            }

            lastLocation = location;

        } catch (Exception e) {
            ALLog.d(e);
        }

    }
}
