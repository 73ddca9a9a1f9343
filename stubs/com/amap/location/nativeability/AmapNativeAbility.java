// Stand-in for the native iod/HMM/RTK library of the location SDK (JNI in the product), handed out
// by AmapContext.getNativeAbility(). A plain Java model: satellites or measurements with strong
// signal decide open sky (2), covered (1) or in between (0); a simple smoother keeps the last
// result pushed from Java for weak answers; the RTK part only reads the ephemeris records.
package com.amap.location.nativeability;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public class AmapNativeAbility {
    /** {cn0 threshold, strong count} for satellite status, then the same for measurements */
    private double[] params;
    private long hmmTime = -1;
    private int hmmIod = -1;
    private long chipTime = -1;
    private float chipAccuracy;

    /**
     * Loads the model: the folder must hold at least one model file. Returns 1 on success, -1 for
     * a missing model.
     */
    public synchronized int initIod(String modelDir, double[] params) {
        File[] files = new File(modelDir).listFiles();
        if (files == null || files.length == 0) {
            return -1;
        }
        this.params = params.clone();
        return 1;
    }

    public synchronized int getIod(List<AmapSatellite> satellites, long elapsedMs, int[] out) {
        if (params == null || satellites == null) {
            return -1;
        }
        int strong = 0;
        for (AmapSatellite s : satellites) {
            if (s != null && s.getCn0() >= params[0]) {
                strong++;
            }
        }
        return classify(strong, params[1], elapsedMs, out);
    }

    public synchronized int getIodByRgm(List<AmapGnssMeasurement> measurements, AmapGnssClock clock, long elapsedMs,
                                        double lat, double lng, double alt, int[] out) {
        if (params == null || measurements == null || clock == null) {
            return -1;
        }
        int strong = 0;
        for (AmapGnssMeasurement m : measurements) {
            if (m != null && m.cn0DbHz >= params[2]) {
                strong++;
            }
        }
        return classify(strong, params[3], elapsedMs, out);
    }

    /**
     * At least `need` strong signals is open sky, at most half of it covered, else in between.
     * An accurate chip fix from the last 3 s adds confidence to open sky; an answer under 70 gives
     * way to a different result pushed within the last 10 s.
     */
    private int classify(int strong, double need, long now, int[] out) {
        int iod;
        int confidence;
        if (strong >= need) {
            iod = 2;
            confidence = (int) Math.min(100, 60 + 10 * (strong - need));
            if (chipTime >= 0 && now - chipTime <= 3000 && chipAccuracy <= 10) {
                confidence = Math.min(100, confidence + 20);
            }
        } else if (strong <= need / 2) {
            iod = 1;
            confidence = (int) Math.min(100, 60 + 10 * (need / 2 - strong));
        } else {
            iod = 0;
            confidence = 50;
        }
        if (confidence < 70 && hmmIod >= 0 && hmmIod != iod && now - hmmTime <= 10000) {
            iod = hmmIod;
        }
        out[0] = iod;
        out[1] = confidence;
        return 0;
    }

    public synchronized int inset_iod_2_hmm(long elapsedMs, int iod, int confidence) {
        hmmTime = elapsedMs;
        hmmIod = iod;
        return 0;
    }

    public synchronized int sendChipGps(long utcMs, long elapsedMs, double lat, double lng, double alt,
                                        float speed, float bearing, float accuracy) {
        chipTime = elapsedMs;
        chipAccuracy = accuracy;
        return 0;
    }

    /**
     * Reads the ephemeris file and returns its number of non-empty records; throws when the file
     * cannot be read.
     */
    public synchronized int setupRTKnav(String ephemerisPath) {
        int n = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(ephemerisPath))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    n++;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return n;
    }
}
