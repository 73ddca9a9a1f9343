package com.amap.location.fusion.sensor;

/**
 * 固定40ms时长切片，在切片边界上线性插值输出
 * add 注意需保证时间戳单位纳秒,两个样本之间时间间隔不能超过0.2s，否则丢弃
 */
public class SegmentInterpolator {
    private static final long INTERPOLATE_INTERVAL = 40_000_000; // 40 ms

    private long nextBoundary = -1;
    float[] output;

    // prevBucket stores the last sample before boundary
    private final Bucket prevBucket;
    // nextBucket stores the sample after boundary
    private final Bucket nextBucket;
    private final OutputListener listener;

    public SegmentInterpolator(OutputListener listener) {
        super();
        this.output = new float[6];
        this.listener = listener;
        this.prevBucket = new Bucket();
        this.nextBucket = new Bucket();
    }

    private void computeBoundary(long timestamp) {
        // if t0's exactly align with a sampling slice, then discard the head part
        if (timestamp % INTERPOLATE_INTERVAL == 0) {
            nextBoundary = timestamp + INTERPOLATE_INTERVAL;
        } else {
            // else set to tail of a slicing segment
            nextBoundary =
                    (long) Math.ceil((double) timestamp / INTERPOLATE_INTERVAL) * INTERPOLATE_INTERVAL;
        }
    }

    public void addSample(long timestamp, float[] data) {
        // initialize transition boundary
        if (nextBoundary < 0) {
            computeBoundary(timestamp);
        }

        // place the sample into correct bucket
        Bucket dst;
        // Samples before the boundary overwrite prevBucket, so it always keeps the latest one
        // before the boundary.
        if (timestamp < nextBoundary) {
            dst = prevBucket;
        } else {
            dst = nextBucket;
        }
        dst.set(timestamp, data);

        // handle discrete samples
        if (nextBucket.timestamp > 0 && prevBucket.timestamp > 0 &&
                nextBucket.timestamp - prevBucket.timestamp > 200_000_000L) {
            prevBucket.copyFrom(nextBucket);
            nextBucket.copyFrom(null);
            // After a gap over 200 ms the grid restarts from the new sample, and the gap is not
            // interpolated.
            computeBoundary(timestamp);
        }

        // insufficient sample pair to interpolate
        if (nextBucket.timestamp <= 0 || prevBucket.timestamp <= 0) {
            return;
        }

        // do interpolation when both buckets(prev, next) has data
        // prev + (next - prev) * ((bound - prev.t) / (next.t - prev.t))
        long bound = nextBoundary;
        long time = nextBucket.timestamp - prevBucket.timestamp;
        // Emits every boundary up to the new sample. With prev at 30 ms, next at 95 ms and a
        // boundary at 40 ms, it outputs 40 and 80, with weights 10/65 and 50/65.
        while (bound <= nextBucket.timestamp) {
            for (int i = 0; i < 6; i++) {
                // linear interpolation into output array
                output[i] = prevBucket.values[i] +
                        (nextBucket.values[i] - prevBucket.values[i]) *
                                (float) ((double) (bound - prevBucket.timestamp) / time);
            }
            if (listener != null) {
                // callback with the interpolated output
                listener.onOutput(bound, output);
            }
            nextBoundary = bound;
            bound += INTERPOLATE_INTERVAL;
        }

        // shift current nextBucket to prevBucket
        prevBucket.copyFrom(nextBucket);
        nextBucket.copyFrom(null);
        // nextBoundary was set to the last emitted boundary inside the loop, so this moves it to
        // the first one not yet output.
        nextBoundary += INTERPOLATE_INTERVAL;
    }

    static class Bucket {
        long timestamp;
        float[] values;

        Bucket() {
            values = new float[6];
        }

        // set values to bucket
        public void set(long t, float[] data) {
            this.timestamp = t;
            if (data.length <= values.length) {
                System.arraycopy(data, 0, values, 0, data.length);
            }
        }

        // copy bucket content from another bucket
        // zero the bucket timestamp when given null
        public void copyFrom(Bucket src) {
            if (src != null) {
                set(src.timestamp, src.values);
            } else {
                // cleanup
                this.timestamp = 0;
            }
        }
    }

    interface OutputListener {
        // interface for caller to deal with interpolated data output
        // an output is the linear interpolation of two adjacent samples
        // at a 40ms slice boundary
        void onOutput(long timestamp, float[] output);
    }

}
