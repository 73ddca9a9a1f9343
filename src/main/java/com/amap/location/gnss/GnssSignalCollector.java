/*
 * Uploads raw GNSS satellite status and measurement data. While collecting, it registers a
 * satellite-status callback and, on system version 26 and above, a measurement callback, both on
 * the handler's looper. Each batch is built into a FlatBuffers report, gzip-compressed,
 * Base64-encoded and sent through UpTunnel under its own block id. A cloud-set mode decides when
 * to collect: mode 0 stops, mode 2 starts at once, and mode 1 follows the navigation state through
 * a MessageCenter listener. The synchronized start and stop methods use the collecting flag so
 * that repeated calls register or unregister only once.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.schema.ClockData;
import com.amap.location.gnss.schema.MeasurementData;
import com.amap.location.gnss.schema.MeasurementList;
import com.amap.location.gnss.schema.MeasurementReport;
import com.amap.location.gnss.schema.SatelliteData;
import com.amap.location.gnss.schema.SatelliteReport;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.TextUtils;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 *GPS原始卫星和测量数据上传模块
 *
 **/
public class GnssSignalCollector {
    private static final String TAG = "GnssSignalCollector";
    private AmapHandler handler;
    /**
     * Guards registration so that startCollect and stopCollect each do nothing when called twice
     * in a row.
     */
    private boolean collecting = false;
    /**
     * Counts of measurement and satellite reports that produced non-empty encoded data. They are
     * incremented just before each upload.
     */
    private int measurementCount;
    private int satelliteCount;

    /**
     * The cloud mode: 0 stops, 2 starts at once, and 1 leaves collection to navigation events.
     * Other values are only stored.
     */
    private int collectMode;

    private MessageCenterListener naviListener = new MessageCenterListener() {
        @Override
        public long getAction() {
            // Subscribes with action value 4, which is also the only action handled in onChange.
            return 4L;
        }

        @Override
        public void onChange(int action) {
            switch (action) {
                case 4:
                    // Only mode 1 reacts to navigation changes. In modes 0 and 2, the state set by
                    // setCollectMode is kept.
                    if (MessageCenter.onNavi()) {
                        if (collectMode == 1)
                            startCollect();
                    } else {
                        if (collectMode == 1)
                            stopCollect();
                    }
                    break;
            }
        }
    };

    public GnssSignalCollector(AmapLooper looper) {
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        // Falls back to 0 when the cloud key is absent. With mode 0, stopCollect does nothing
        // because nothing is collecting yet.
        setCollectMode(AmapCloudManager.getInstance().getCloud("gnss_signal_collect_mode", 0));
        // Registered after the mode is set. release() removes it.
        MessageCenter.addStatListener(naviListener);
    }

    /**
     * Returns the offset of a ClockData table, or -1 when the clock is null or building fails. The
     * caller adds only positive offsets.
     */
    private int getClockOffset(FlatBufferBuilder fbb, AmapGnssClock clock) {
        if (clock == null) {
            return -1;
        }
        try {
            double biasNanos = clock.biasNanos;
            // Each field's marker value, Double.MAX_VALUE or Long.MAX_VALUE for bias, drift and
            // full bias, and -1 for the uncertainties and leap second, is rewritten to -9999. For
            // example, leapSecond -1 is stored as -9999.
            if (biasNanos == Double.MAX_VALUE) {
                biasNanos = -9999L;
            }
            double biasUncertaintyNanos = clock.biasUncertaintyNanos;
            if (biasUncertaintyNanos == -1) {
                biasUncertaintyNanos = -9999L;
            }
            double driftNanosPerSecond = clock.driftNanosPerSecond;
            if (driftNanosPerSecond == Double.MAX_VALUE) {
                driftNanosPerSecond = -9999L;
            }
            double driftUncertaintyNanosPerSecond = clock.driftUncertaintyNanosPerSecond;
            if (driftUncertaintyNanosPerSecond == -1) {
                driftUncertaintyNanosPerSecond = -9999L;
            }
            long fullBiasNanos = clock.fullBiasNanos;
            if (fullBiasNanos == Long.MAX_VALUE) {
                fullBiasNanos = -9999L;
            }
            // The discontinuity count and timeNanos are written without any marker mapping.
            int hardwareClockDiscontinuityCount = clock.hardwareClockDiscontinuityCount;

            int leapSecond = clock.leapSecond;
            if (leapSecond == -1) {
                leapSecond = -9999;
            }
            long timeNanos = clock.timeNanos;
            double timeUncertaintyNanos = clock.timeUncertaintyNanos;
            if (timeUncertaintyNanos == -1) {
                timeUncertaintyNanos = -9999L;
            }

            // Both elapsed-realtime fields default to -9999. They are read only on system version
            // 29 and above, and only when the matching has* check is true.
            long elapsedRealtimeNanos = -9999L;
            if (HeaderConfig.getSystemVersionInt() >= 29 && clock.hasElapsedRealtimeNanos()) {
                elapsedRealtimeNanos = clock.elapsedRealtimeNanos;
            }
            double elapsedRealtimeUncertaintyNanos = -9999L;
            if (HeaderConfig.getSystemVersionInt() >= 29 && clock.hasElapsedRealtimeUncertaintyNanos()) {
                elapsedRealtimeUncertaintyNanos = clock.elapsedRealtimeUncertaintyNanos;
            }

            // A scalar-only table, so it can be created before the parent report is started.
            return ClockData.createClockData(
                    fbb,
                    biasNanos,
                    biasUncertaintyNanos,
                    driftNanosPerSecond,
                    driftUncertaintyNanosPerSecond,
                    fullBiasNanos,
                    hardwareClockDiscontinuityCount,
                    leapSecond,
                    timeNanos,
                    timeUncertaintyNanos,
                    elapsedRealtimeNanos,
                    elapsedRealtimeUncertaintyNanos);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * Returns the offset of a vector of SatelliteData tables, or -1 when the input is null, has no
     * non-null items, or building fails.
     */
    private int getSatellitesOffset(FlatBufferBuilder fbb, List<AmapSatellite> satellites) {
        if (satellites == null) {
            return -1;
        }
        try {
            // Null items are dropped first, so the offsets array matches the kept satellites one
            // for one.
            List<AmapSatellite> gnssSatellites = new ArrayList<>();
            for (AmapSatellite satellite : satellites) {
                if (satellite != null) {
                    gnssSatellites.add(satellite);
                }
            }
            // With only null items, returning -1 makes the report leave out the satellites field.
            if (gnssSatellites.size() == 0) {
                return -1;
            }

            int[] gnssSatelliteOffsets = new int[gnssSatellites.size()];
            for (int i = 0; i < gnssSatellites.size(); i++) {
                AmapSatellite item = gnssSatellites.get(i);

                // Booleans are stored as bytes: 1 for true, 0 for false.
                byte usedInFix = (byte) (item.isUsedInFix() ? 1 : 0);
                int svid = item.getSvid();
                float cn0 = item.getCn0();
                float elevation = item.getElevation();
                float azimuth = item.getAzimuth();
                int systemType = item.getSystemType();
                byte hasEphemeris = (byte) (item.isHasEphemeris() ? 1 : 0);
                byte hasAlmanac = (byte) (item.isHasAlmanac() ? 1 : 0);
                float carrierFrequencyHz = item.getCarrierFrequencyHz();
                // Each table must be finished before the next begins, because FlatBuffers builds
                // one object at a time.
                gnssSatelliteOffsets[i] = SatelliteData.createSatelliteData(
                        fbb,
                        usedInFix,
                        svid,
                        cn0,
                        elevation,
                        azimuth,
                        systemType,
                        hasEphemeris,
                        hasAlmanac,
                        carrierFrequencyHz
                );
            }
            // The vector refers to the tables created above, so it must be built after them and
            // before the report starts.
            return SatelliteReport.createSatellitesVector(fbb, gnssSatelliteOffsets);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * Only modes 0 and 2 act at once. Mode 1 and any other value just record the mode.
     */
    private void setCollectMode(int mode) {
        collectMode = mode;
        switch (mode) {
            case 0:
                stopCollect();
                break;
            case 2:
                startCollect();
                break;
        }
    }

    /**
     * Runs on the handler's looper through the satellite callback. Any failure is logged and that
     * batch is dropped.
     */
    private void reportSatellites(List<AmapSatellite> satellites) {
        try {
            FlatBufferBuilder fbb = new FlatBufferBuilder();
            // The satellites vector is built before startSatelliteReport, because FlatBuffers does
            // not allow a nested object to be created while a table is open.
            int satellitesOffset = getSatellitesOffset(fbb, satellites);
            SatelliteReport.startSatelliteReport(fbb);
            // Each report carries both wall-clock time and elapsed realtime.
            SatelliteReport.addTime(fbb, AmapContext.getPlatformStatus().getCurrentTimeMillis());
            SatelliteReport.addElapsedTime(fbb, AmapContext.getPlatformStatus().getElapsedRealtime());
            // The > 0 test skips the -1 failure value. A report is still sent with only the two
            // times.
            if (satellitesOffset > 0) {
                SatelliteReport.addSatellites(fbb, satellitesOffset);
            }

            // finish records the root table, and only after that does sizedByteArray give a
            // complete buffer.
            fbb.finish(SatelliteReport.endSatelliteReport(fbb));

            byte[] result = fbb.sizedByteArray();

            // The serialized bytes are gzip-compressed first and then Base64-encoded with flag 2
            // before upload.
            result = GZipUtils.compress(result);

            String data = Base64.encodeToString(result, 2);

            // The counter is incremented, and the block sent, only when the encoding is non-empty.
            if (!TextUtils.isEmpty(data)) {
                satelliteCount++;
                UpTunnel.reportBlockData(100712, data.getBytes());
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

    }

    /**
     * Follows the same build, compress, encode and upload path as reportSatellites, and adds a
     * clock table.
     */
    private void reportMeasurements(List<AmapGnssMeasurement> measurements, AmapGnssClock clock) {
        try {
            FlatBufferBuilder fbb = new FlatBufferBuilder();
            // Both child offsets are created before startMeasurementReport for the same
            // FlatBuffers rule. A -1 from either one omits that field.
            int measurementsOffset = getMeasurementsOffset(fbb, measurements);
            int clockOffset = getClockOffset(fbb, clock);
            MeasurementReport.startMeasurementReport(fbb);
            MeasurementReport.addTime(fbb, AmapContext.getPlatformStatus().getCurrentTimeMillis());
            MeasurementReport.addElapsedTime(fbb, AmapContext.getPlatformStatus().getElapsedRealtime());
            if (measurementsOffset > 0) {
                MeasurementReport.addMeasurements(fbb, measurementsOffset);
            }
            // A clock that is null or fails to build gives -1, so the report goes out without the
            // clock field.
            if (clockOffset > 0) {
                MeasurementReport.addClock(fbb, clockOffset);
            }
            fbb.finish(MeasurementReport.endMeasurementReport(fbb));

            byte[] result = fbb.sizedByteArray();

            result = GZipUtils.compress(result);

            String data = Base64.encodeToString(result, 2);
            if (!TextUtils.isEmpty(data)) {
                measurementCount++;
                UpTunnel.reportBlockData(100713, data.getBytes());
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

    }

    /**
     * Returns the offset of a vector of MeasurementData tables, or -1 when the input is null, has
     * no non-null items, or building fails.
     */
    private int getMeasurementsOffset(FlatBufferBuilder fbb, List<AmapGnssMeasurement> measurements) {
        if (measurements == null) {
            return -1;
        }
        try {
            List<AmapGnssMeasurement> gnssMeasurements = new ArrayList<>();
            for (AmapGnssMeasurement measurement : measurements) {
                if (measurement != null) {
                    gnssMeasurements.add(measurement);
                }
            }
            int totalSize = gnssMeasurements.size();
            if (totalSize == 0) {
                return -1;
            }

            int[] gnssMeasOffsets = new int[totalSize];
            for (int i = 0; i < totalSize; i++) {
                AmapGnssMeasurement measurement = gnssMeasurements.get(i);

                // The literal string "null" is written as the code type of every measurement. It
                // is created before the measurement table because strings cannot be built inside
                // an open table.
                int codeType = fbb.createString("null");
                int accumulatedDeltaRangeState = measurement.accumulatedDeltaRangeState;
                double accumulatedDeltaRangeMeters = measurement.accumulatedDeltaRangeMeters;
                double accumulatedDeltaRangeUncertaintyMeters = measurement.accumulatedDeltaRangeUncertaintyMeters;
                double automaticGainControlLevelDb = measurement.automaticGainControlLevelDb;
                // The same marker rewrite as the clock fields: MAX_VALUE, or -1 for the carrier
                // frequency, becomes -9999. The fields copied without a check are written exactly
                // as received.
                if (automaticGainControlLevelDb == Double.MAX_VALUE) {
                    automaticGainControlLevelDb = -9999L;
                }
                float carrierFrequencyHz = measurement.carrierFrequencyHz;
                if (carrierFrequencyHz == -1) {
                    carrierFrequencyHz = -9999L;
                }
                long carrierCycles = measurement.carrierCycles;
                if (carrierCycles == Long.MAX_VALUE) {
                    carrierCycles = -9999L;
                }
                double carrierPhase = measurement.carrierPhase;
                if (carrierPhase == Double.MAX_VALUE) {
                    carrierPhase = -9999L;
                }
                double carrierPhaseUncertainty = measurement.carrierPhaseUncertainty;
                if (carrierPhaseUncertainty == Double.MAX_VALUE) {
                    carrierPhaseUncertainty = -9999L;
                }
                double cn0DbHz = measurement.cn0DbHz;
                int constellationType = measurement.constellationType;
                int multipathIndicator = measurement.multipathIndicator;
                double pseudorangeRateMetersPerSecond = measurement.pseudorangeRateMetersPerSecond;
                double pseudorangeRateUncertaintyMetersPerSecond = measurement.pseudorangeRateUncertaintyMetersPerSecond;
                long receivedSvTimeNanos = measurement.receivedSvTimeNanos;
                long receivedSvTimeUncertaintyNanos = measurement.receivedSvTimeUncertaintyNanos;
                double snrInDb = measurement.snrInDb;
                if (snrInDb == Double.MAX_VALUE) {
                    snrInDb = -9999L;
                }
                int state = measurement.state;
                int svid = measurement.svid;
                double timeOffsetNanos = measurement.timeOffsetNanos;

                // The argument order must match the generated createMeasurementData signature.
                // Swapping two fields of the same type would compile but store the wrong values.
                gnssMeasOffsets[i] = MeasurementData.createMeasurementData(
                        fbb,
                        accumulatedDeltaRangeState,
                        accumulatedDeltaRangeMeters,
                        accumulatedDeltaRangeUncertaintyMeters,
                        automaticGainControlLevelDb,
                        carrierFrequencyHz,
                        carrierCycles,
                        carrierPhase,
                        carrierPhaseUncertainty,
                        cn0DbHz,
                        codeType,
                        constellationType,
                        multipathIndicator,
                        pseudorangeRateMetersPerSecond,
                        pseudorangeRateUncertaintyMetersPerSecond,
                        receivedSvTimeNanos,
                        receivedSvTimeUncertaintyNanos,
                        snrInDb,
                        state,
                        svid,
                        timeOffsetNanos);
            }
            // The vector of per-measurement tables becomes the measurements field of the report.
            return MeasurementList.createMeasurementsVector(fbb, gnssMeasOffsets);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * 停止信号收集
     */
    public synchronized void release() {
        stopCollect();
        // After removal, navigation changes no longer start or stop collection in mode 1.
        MessageCenter.removeStatListener(naviListener);
    }

    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
        @Override
        public void onSatelliteChanged(int svCount, float elapsedTime, List<AmapSatellite> satellites) {
            // Null or empty satellite lists are skipped, so no report is sent for them.
            if (satellites != null && satellites.size() > 0) {
                reportSatellites(satellites);
            }
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }
    };

    private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
        @Override
        public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> measurements, AmapGnssClock clock) {
            // Passes null lists or clocks straight through. Each offset helper returns -1 for
            // null, and that field is omitted.
            reportMeasurements(measurements, clock);
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };

    /**
     * 开始卫星信号收集
     */
    public synchronized void startCollect() {

        // Registration happens only on the change from not collecting to collecting. Both
        // callbacks deliver on the handler's looper.
        if (!collecting) {
            try {
                AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, handler.getLooper());
                // Measurement callbacks are registered only on system version 26 and above,
                // matching the version check in stopCollect.
                if (HeaderConfig.getSystemVersionInt() >= 26) {
                    AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, handler.getLooper());
                }
            } catch (Exception e) {
                ALLog.e(TAG, e);
            }
        }
        collecting = true;
    }

    /**
     * 停止卫星信号收集
     * 在不需要继续收集信号的时候进行调用
     */
    public synchronized void stopCollect() {
        // Unregisters only when collecting, and uses the same version check as startCollect so the
        // two calls stay paired.
        if (collecting) {
            try {
                AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
                if (HeaderConfig.getSystemVersionInt() >= 26) {
                    AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
                }
            } catch (Exception e) {
                ALLog.e(TAG, e);
            }
        }
        collecting = false;
    }
}
