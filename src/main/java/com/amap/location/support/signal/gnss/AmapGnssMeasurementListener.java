package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;

import java.util.List;

/**
 * Raw GNSS measurements with their clock, and the measurement status.
 */
public interface AmapGnssMeasurementListener {
    /**
     * Each batch comes with the clock shared by its measurements.
     */
    void onGnssMeasurementsReceived(List<AmapGnssMeasurement> measurements, AmapGnssClock clock);

    void onStatusChanged(int status);
}
