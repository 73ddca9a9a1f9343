package com.amap.location.fusion.sensor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SensorResamplingTest {

    private static final long MS = 1_000_000L;

    private static float[] v(float x) {
        return new float[]{x, 2 * x, 0, 0, 0, -x};
    }

    @Test
    public void sampleBufferGivesTheTimeWeightedMeanOfEach40msSlice() {
        List<String> out = new ArrayList<>();
        SampleBuffer buffer = new SampleBuffer((t, s) -> out.add(t / MS + ":" + s[0] + "," + s[1] + "," + s[5]));
        // A value rising 1 per ms: each slice mean is the value at its middle.
        for (long t : new long[]{0, 40, 50, 90}) {
            buffer.addSample(t * MS, v(t));
        }
        assertEquals(List.of("40:20.0,40.0,-20.0", "80:60.0,120.0,-60.0"), out);

        // A gap over 200 ms restarts the grid; 95 ms rounds up to a boundary at 120 ms.
        out.clear();
        buffer.addSample(1095 * MS, v(0));
        buffer.addSample(1125 * MS, v(30));
        assertEquals(List.of("1120:12.5,25.0,-12.5"), out);
    }

    @Test
    public void segmentInterpolatorOutputsEachBoundaryBetweenTwoSamples() {
        List<String> out = new ArrayList<>();
        SegmentInterpolator interpolator = new SegmentInterpolator((t, s) -> out.add(t / MS + ":" + s[0]));
        // prev at 30 ms, next at 95 ms: boundaries 40 and 80 with weights 10/65 and 50/65.
        interpolator.addSample(30 * MS, v(0));
        interpolator.addSample(95 * MS, v(65));
        interpolator.addSample(130 * MS, v(100));
        assertEquals(List.of("40:10.0", "80:50.0", "120:90.0"), out);

        // Samples more than 200 ms apart are not interpolated across.
        out.clear();
        interpolator.addSample(400 * MS, v(0));
        assertEquals(List.of(), out);
    }
}
