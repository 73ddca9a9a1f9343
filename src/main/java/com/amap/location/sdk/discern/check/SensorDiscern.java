/*
 * Keeps running sums of accelerometer magnitudes between doStart and doStop. When asked about a
 * fix moving at 2 m/s or more, it turns them into a standard deviation to judge whether the device
 * is really still. The sums are written on the sensor callback thread and read in discern, so both
 * sides take the object's lock. No accelerometer, a fix that is not an AmapLocation, or a slower
 * fix gives the empty result.
 */
package com.amap.location.sdk.discern.check;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.BaseDiscern;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

/**
 * Compares the motion the accelerometer sees with the speed of the fix: a fix that moves while
 * the device lies still is spoofed. Only a moving fix is checked; until the accelerometer has
 * given enough samples (it listens between start and stop) the answer is 9, pending.
 */
public class SensorDiscern extends BaseDiscern implements SensorEventListener {
    private static final int MIN_SAMPLES = 20;
    /** m/s: the fix says the device moves. */
    private static final float MOVING_SPEED = 2f;
    /** m/s^2: standard deviation of the acceleration below which the device lies still. */
    private static final double STILL_STD = 0.05;

    /**
     * The sample count and the sums of the magnitude and its square give the mean and variance
     * without keeping the samples.
     */
    private int count;
    private double sum;
    private double sumSq;

    public SensorDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) ((Context) AmapContext.getContext()).getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {
            if (sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null
                    || !(location instanceof AmapLocation)) {
                return result;
            }
            float speed = ((AmapLocation) location).getSpeed();
            if (speed < MOVING_SPEED) {
                return result;
            }
            int n;
            double mean, std;
            synchronized (this) {
                n = count;
                mean = n == 0 ? 0 : sum / n;
                // Variance is the mean of squares minus the squared mean, clamped at 0 against
                // rounding. Magnitudes 9.8 and 10.0 give mean 9.9, variance 98.02 - 98.01 = 0.01
                // and std 0.1, which counts as moving.
                std = n == 0 ? 0 : Math.sqrt(Math.max(0, sumSq / n - mean * mean));
            }
            if (n < MIN_SAMPLES) {
                // Code 9 is set directly, not through fillResult, so a moving fix seen before 20
                // samples is reported as pending with the count reached.
                result.code = 9;
                result.discernType = discernType;
                result.msg = "samples:" + n;
            } else if (std < STILL_STD) {
                fillResult(result, 80, "speed:" + speed + ",accStd:" + std);
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143, ("SensorDiscern:" + e.getMessage()).getBytes());
        }
        return result;
    }

    @Override
    public void doStart() {
        synchronized (this) {
            count = 0;
            sum = 0;
            sumSq = 0;
        }
        SensorManager sm = sensorManager();
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (acc != null) {
            Handler handler = (Handler) AmapContext.getHandlerThreadManager().createHandler(looper, null).getAndroidHandlerObject();
            // The listener is registered with a handler on this discern's looper, so
            // onSensorChanged runs on that thread.
            sm.registerListener(this, acc, SensorManager.SENSOR_DELAY_GAME, handler);
        }
    }

    @Override
    public void doStop() {
        sensorManager().unregisterListener(this);
        synchronized (this) {
            // Only the count is cleared here; the sums are reset by the next doStart. With count
            // 0, discern answers pending until new samples arrive.
            count = 0;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // The magnitude includes gravity, so a device at rest reads a near-constant value; only
        // its spread, not its size, shows motion.
        double m = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        synchronized (this) {
            count++;
            sum += m;
            sumSq += m * m;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
