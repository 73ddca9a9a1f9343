/*
 * Once started, a singleton task runs on the work looper, first after 3 seconds and then every 5
 * seconds, and publishes a LocationGuarderStatus to the listener. Each status combines the latest
 * location type, a satellite summary, permission and device-switch codes, and, when no good
 * location is present, a failure reason. The callbacks onSetLocation, onSetSubLocation and
 * onSetManuFeedback only write the shared fields that the task reads: the type code, its update
 * time and the metal-disturbance time. They ignore input until start is called, and stop
 * unregisters the scene listener and cancels the pending run.
 */
package com.amap.location.support.guard;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.openspace.OpenSpaceDetectorProxy;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;
import com.amap.location.type.location.LocationMatch;

import java.util.List;

public class LocationGuarder {
    private static final String TAG = "LocationGuarder";

    /**
     * Volatile because the posted task and the unsynchronized callbacks read it, while only the
     * synchronized start and stop write it.
     */
    private volatile boolean mStart;

    /**
     * Holds the last classified source: 101 sub location, 201 to 204 GPS, 300 indoor, 400 to 402
     * network, 0 other, and -1 before any input.
     */
    private int mTypeCode = -1;

    /**
     * Time when mTypeCode was last set; the task ignores mTypeCode once this is 5000 ms or more
     * old.
     */
    private long mLocationUpdateTime;

    /**
     * Zero means no metal disturbance is pending; the task also resets it to zero whenever a good
     * location is present.
     */
    private long mLastMetalDisturbHappenedTime;

    /**
     * Upper bound, exclusive, for a link score to count as weak; start replaces the default 20
     * with the cloud value.
     */
    private int mWeakLinkScore = 20;

    private static volatile LocationGuarder sInstance;

    private final AmapHandler mHandler;

    private LocationGuarderStatus mCurrentLocationGuarderStatus;

    private final OpenSpaceDetectorProxy mOpenSpaceDetector;

    private LocationGuarderListener mLocationGuarderListener;

    private static final Object sLock = new Object();

    private LocationGuarder() {
        mHandler = AmapContext.getHandlerThreadManager()
                .createHandler(AmapContext.getWorkLooper(), null);
        mOpenSpaceDetector = new OpenSpaceDetectorProxy();
        ALLog.i(TAG, "con");
    }

    /**
     * Double-checked locking: sInstance is volatile, so a second thread that skips the lock still
     * sees a fully built instance.
     */
    public static LocationGuarder getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new LocationGuarder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until the task has run at least once.
     */
    public LocationGuarderStatus getGuarderStatus() {
        return mCurrentLocationGuarderStatus;
    }

    public boolean isOpenSpace() {
        return mOpenSpaceDetector.isOpenSpace();
    }

    public void onSetLocation(AmapLocation amapLocation) {
        if (!mStart) {
            return;
        }
        if (amapLocation == null) {
            return;
        }
        long time = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        // A sub-location code of 101 is protected for 2500 ms against ordinary fixes; after that,
        // or for any other code, each fix reclassifies it.
        if (mTypeCode != 101 || time - mLocationUpdateTime > 2500) {
            if ("gps".equals(amapLocation.getProvider())) {
                // Accuracy bands are checked in order, e.g. a GPS fix with accuracy 30 fails the
                // check against 10 and passes the one against 50, giving 202.
                mTypeCode = amapLocation.getAccuracy() < 10 ? 201
                        : (amapLocation.getAccuracy() < 50 ? 202 : (amapLocation.getAccuracy() < 500 ? 203 : 204));
            } else if ("indoor".equals(amapLocation.getProvider())) {
                mTypeCode = 300;
            } else if ("network".equals(amapLocation.getProvider())) {
                mTypeCode = amapLocation.getAccuracy() < 50 ? 400
                        : (amapLocation.getAccuracy() < 500 ? 401 : 402);
            } else {
                mTypeCode = 0;
            }
            mLocationUpdateTime = time;
        }
        // The open-space detector gets every fix, even one that did not change the type code.
        mOpenSpaceDetector.updateStatus(amapLocation);
    }

    public void onSetManuFeedback(String data) {
        if (!mStart) {
            return;
        }
        if (data == null) {
            return;
        }
        // Only feedback containing this marker records a metal disturbance, which the task honours
        // for 60 seconds.
        if(data.contains("chp:5")) {
            mLastMetalDisturbHappenedTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        }
    }

    public void onSetSubLocation(Location location) {
        if (!mStart) {
            return;
        }
        if (location == null) {
            return;
        }
        // Only sub locations of type 14 or 15 count; they set code 101, which onSetLocation then
        // keeps for 2500 ms.
        if (location.getType() == 14 || location.getType() == 15) {
            mTypeCode = 101;
            mLocationUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        }
    }

    public synchronized void start(LocationGuarderListener listener) {
        if (mStart) {
            return;
        }
        mStart = true;
        mLocationGuarderListener = listener;
        mWeakLinkScore = AmapCloudManager.getInstance().getCloud("weak_linkscore", 20);
        // Removing before posting keeps a second start after a stop from leaving two
        // self-reposting chains.
        mHandler.removeCallbacks(mProducer);
        mHandler.postDelayed(mProducer, 3000);
        // Seeds the detector with the current scene, since the listener registered next only
        // reports later changes.
        mOpenSpaceDetector.sceneChanged(MessageCenter.getScene());
        MessageCenter.addStatListener(mMessageCenterListener);
        ALLog.s(TAG, "start");
    }

    public synchronized void stop() {
        if (!mStart) {
            return;
        }
        mStart = false;
        MessageCenter.removeStatListener(mMessageCenterListener);
        mHandler.removeCallbacks(mProducer);
        ALLog.s(TAG, "stop");
    }

    /**
     * Reposts itself every 5000 ms; once mStart is false a pending run returns early without
     * reposting, which ends the chain.
     */
    public Runnable mProducer = new Runnable() {

        private boolean isLinkWeak(long currentTime) {
            boolean isWeak = false;
            LocationMatch locationMatch = MessageCenter.getLastLocationMatch();
            // A match 5000 ms old or older never counts as weak, and a score of 0 or less is never
            // weak either.
            if (locationMatch != null && (currentTime - locationMatch.getLocationUtcTime()) < 5000) {
                isWeak = locationMatch.getLinkScore() > 0 && locationMatch.getLinkScore() < mWeakLinkScore;
            }
            return isWeak;
        }

        private boolean isRoadTunnel(long currentTime) {
            // Continues only when the indoor/outdoor value is 0, or is 1 with confidence above 50;
            // any other value rules out a tunnel.
            if (MessageCenter.getIod() != 0 && (MessageCenter.getIod() != 1 || MessageCenter.getIodConfidence() <= 50)) {
                return false;
            }
            LocationMatch locationMatch = MessageCenter.getLastLocationMatch();
            return locationMatch != null && locationMatch.getLinkType() == 2 && (currentTime - locationMatch.getLocationUtcTime()) < 5000;
        }

        private boolean isRoadOverhead(long currentTime) {
            if (MessageCenter.getIod() != 0 && (MessageCenter.getIod() != 1 || MessageCenter.getIodConfidence() <= 50)) {
                return false;
            }
            LocationMatch locationMatch = MessageCenter.getLastLocationMatch();
            return locationMatch != null && locationMatch.getLinkType() == 4 && (currentTime - locationMatch.getLocationUtcTime()) < 5000;
        }

        private boolean isUnderPark(long currentTime) {
            if (MessageCenter.getIod() != 0 && (MessageCenter.getIod() != 1 || MessageCenter.getIodConfidence() <= 50)) {
                return false;
            }
            AmapLocation amapLocation = MessageCenter.getLastLocation();
            // Unlike the 5000 ms window of the link checks, the last location here must be at most
            // 3000 ms old and carry parkInfo.
            return amapLocation != null && amapLocation.has("parkInfo") && (currentTime - amapLocation.getLocationUtcTime()) <= 3000;
        }

        private boolean isIndoor() {
            return MessageCenter.getIod() == 1 && MessageCenter.getIodConfidence() > 50;
        }

        private boolean isDisturbArea() {
            return GnssBlockState.getSubBlockState() == 2
                    || GnssBlockState.getSubBlockState() == 3;
        }

        private boolean isDisturbMetal(long currentTimestamp) {
            // Example: an event at t=10000 still counts at t=69999 and expires at t=70000.
            return mLastMetalDisturbHappenedTime > 0 && (currentTimestamp - mLastMetalDisturbHappenedTime) < 60000;
        }

        private boolean isSystemException() {
            return mOpenSpaceDetector.isOpenSpace();
        }

        @Override
        public void run() {
            if (!mStart) {
                return;
            }

            long timestamp = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            int statusCode = 0;

            int satelliteCode = getSatelliteCode();
            int typeCode = -1;
            boolean isLocationOkay = false;

            // A type code 5000 ms or older leaves typeCode at -1, so isLocationOkay stays false
            // and the failure chain below runs.
            if ((timestamp - mLocationUpdateTime) < 5000) {
                typeCode = mTypeCode;
                if (typeCode == 101 && satelliteCode == 6) {// sub location while a type 5 satellite is used in fix
                    typeCode = 100;
                }
                if (typeCode == 201 && satelliteCode == 6) {// accurate gps location while a type 5 satellite is used in fix
                    typeCode = 200;
                }

                // Codes 100 to 399 cover sub location, GPS of every accuracy band and indoor;
                // network codes from 400 up and 0 are never okay.
                if (typeCode >= 100 && typeCode < 400) {
                    isLocationOkay = true;
                    // Clearing the disturbance time here stops an earlier metal event from being
                    // reported after a good fix.
                    mLastMetalDisturbHappenedTime = 0;
                    statusCode = 1;
                }
            }

            boolean hasLocationPermission = AmapContext.getSignalManager().getPhoneStat().hasLocationPermission();
            int permissionCode = 1;
            if (!hasLocationPermission) {
                permissionCode = 0;
            }
            boolean isLocationDim = AmapContext.getSignalManager().getPhoneStat().isLocationDim();
            if (isLocationDim) {
                permissionCode += 0;
            } else {
                permissionCode += 2;
            }
            // The low bits come out as 2 with permission and not dim, 0 with permission and dim, 1
            // without permission and not dim, and -1 without both. For example, permission, not
            // dim and storage permission only give 1+2-1+32 = 34.
            permissionCode -= 1;
            if (AmapContext.getSignalManager().getBluetooth().hasBluetoothPermission()) {
                permissionCode += 8;
            }
            if (AmapContext.getSignalManager().getPhoneStat().hasReadPhoneStatePermission()) {//本设备是否允许访问设备识别码
                permissionCode += 16;
            }
            if (AmapContext.getSignalManager().getPhoneStat().hasStoragePermission()) {//本设备是否允许访问存储卡
                permissionCode += 32;
            }

            // Each switch adds its own power of two, e.g. location on, Wi-Fi on and screen on give
            // 1+2+128 = 131; network coarse types 2 and 1 add 16 and 32 respectively.
            int status = 0;
            boolean isLocationOn = AmapContext.getSignalManager().getPhoneStat().isLocationOn();
            if (isLocationOn) {
                status += 1;
            }
            if (AmapContext.getSignalManager().getWifi().isWifiEnabled()) {
                status += 2;
            }
            if (AmapContext.getSignalManager().getBluetooth().isBluetoothOn()) {
                status += 4;
            }
            if (AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn()) {
                status += 8;
            }
            int networkCoarseType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
            if (networkCoarseType == 2) {
                status += 16;
            }
            if (networkCoarseType == 1) {
                status += 32;
            }
            if (AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
                status += 128;
            }
            if (MessageCenter.onForeground()) {
                status += 256;
            }

            // Failure reasons are tried in priority order and the first match wins; permission and
            // switch problems come before disturbance, road and indoor checks, and the status
            // stays 0 when none match.
            if (!isLocationOkay) {
                if (!hasLocationPermission) {
                    statusCode = -100;
                }else if (isLocationDim) {
                    statusCode = -101;
                }else if (!isLocationOn) {
                    statusCode = -200;
                }else if (isDisturbMetal(timestamp)) {
                    statusCode = -401;
                } else if (isDisturbArea()) {
                    statusCode = -400;
                } else if (isRoadTunnel(timestamp)) {
                    statusCode = -301;
                } else if (isUnderPark(timestamp)) {
                    statusCode = -303;
                } else if (isLinkWeak(timestamp)) {
                    statusCode = -302;
                } else if (isIndoor()) {
                    statusCode = -304;
                } else if (isSystemException()) {
                    statusCode = -500;
                }
            }
            mCurrentLocationGuarderStatus = new LocationGuarderStatus(timestamp, typeCode, statusCode,
                        satelliteCode, permissionCode, status);

            // Copied to a local so the null check and the call use the same reference.
            LocationGuarderListener listener = mLocationGuarderListener;
            if (listener != null) {
                listener.onStatusChanged(mCurrentLocationGuarderStatus);
            }
            UpTunnel.addCount(0x19008);
            mHandler.postDelayed(mProducer, 5000);
        }

        // Returns 0 when the list is null or empty, 6 or 5 when a satellite is used in fix,
        // otherwise 1 to 4 from signal counts.
        private int getSatelliteCode() {
            int satelliteCode = 0; //数据不存在
            List<AmapSatellite> satellites = AmapContext.getSignalManager().getGnss().getAmapSatellites();
            if (satellites != null && satellites.size() > 0) {
                int total = 0;// 有信号的卫星数
                int high = 0;// 高质量卫星数
                boolean beidouInFix = false;
                boolean inuse = false;
                for(AmapSatellite satellite : satellites) {
                    if(satellite == null) {
                        continue;
                    }
                    // Example: six satellites with positive signal, three above 20, none in fix,
                    // give total 6 and high 3, hence code 3.
                    if(satellite.getCn0() > 0) {
                        total++;
                        if(satellite.getCn0() > 20f) {
                            high++;
                        }
                    }
                    if(satellite.isUsedInFix()) {
                        inuse = true;
                        if(satellite.getSystemType() == 5) {
                            beidouInFix = true;
                            // Breaking early leaves total and high incomplete, which does not
                            // matter because code 6 ignores them.
                            break;
                        }
                    }
                }

                if(beidouInFix) {
                    satelliteCode = 6; // satellite of system type 5 used in fix
                } else if(inuse) {
                    satelliteCode = 5; // other satellite used in fix
                } else {
                    if(total == 0) {
                        satelliteCode = 1;  // 没有卫星
                    } else if(total < 4) {
                        satelliteCode = 2;  // 总卫星数小于4
                    } else if(high < 4) {
                        satelliteCode = 3;  // 高质量卫星数小于4
                    } else {
                        satelliteCode = 4;  // 卫星数满足准备条件
                    }
                }
            }
            return satelliteCode;
        }
    };

    private MessageCenterListener mMessageCenterListener = new MessageCenterListener() {
        @Override
        public long getAction() {
            // Registers for action 2, which start adds and stop removes through MessageCenter.
            return 2L;
        }

        @Override
        public void onChange(int type) {
            // scene change
            if (type == 2) {
                mOpenSpaceDetector.sceneChanged(MessageCenter.getScene());
            }
        }
    };
}
