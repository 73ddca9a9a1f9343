/*
 * Turns irregular six-channel samples with nanosecond timestamps into one time-weighted mean per
 * 40 ms slice, reported at the slice end. addSample stores samples taken from a small pool. Each
 * time the newest sample passes the current slice end, interpolateRange averages that slice,
 * reports it to the listener and frees head samples no longer needed, and the end then moves 40 ms
 * on. A gap over 200 ms restarts slicing.
 */
package com.amap.location.fusion.sensor;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 采样缓冲区
 * 固定40ms时长切片，输出每个切片内的均值
 * add 注意需保证时间戳单位纳秒
 */
public class SampleBuffer {
    // buffer sequence
    private LinkedList<Sample> samples;
    // object pool sampling should be efficient
    SamplePool pool;

    // next boundary for slicing samples
    private long nextBoundary = -1;

    /**
     * Reused for every result; the listener receives this same array, and it is overwritten at the
     * next slice.
     */
    float[] accum;
    private SampleListener listener;

    private static final int MAX_CAPACITY = 500;
    private static final long INTERPOLATE_INTERVAL = 40_000_000; // 40 ms

    public SampleBuffer(SampleListener listener) {
        this.samples = new LinkedList<>();
        this.pool = new SamplePool();
        this.accum = new float[6];
        this.listener = listener;
    }

    /**
     * Places the first slice end on the 40 ms grid strictly after the timestamp; e.g. 100 ms gives
     * ceil(2.5) × 40 = 120 ms, and an aligned 80 ms also gives 120 ms rather than 80 ms.
     */
    private void computeBoundary(long timestamp) {
        // if t0's exactly align with a sampling slice, then discard the head part
        if (timestamp % INTERPOLATE_INTERVAL == 0) {
            nextBoundary = timestamp + INTERPOLATE_INTERVAL;
        } else {
            // else set to tail of a slicing segment
            nextBoundary = (long) Math.ceil((double) timestamp / INTERPOLATE_INTERVAL) * INTERPOLATE_INTERVAL;
        }
    }

    /**
     * Each pair of neighbouring samples that overlaps the slice adds its linear value at the
     * middle of the overlap times the overlap length, which is the exact integral of a straight
     * segment; the sum divided by the covered time is the slice mean.
     */
    private void interpolateRange(long from, long to) {
        // average the samples
        for (int i = 0; i < 6; i++) {
            accum[i] = 0;
        }

        int cutIndex = -1;
        long totalTime = 0;
        for (int i = 1; i < samples.size(); i++) {
            Sample prev = samples.get(i - 1);
            Sample next = samples.get(i);
            long timeEnd = next.timestamp;
            long timeStart = prev.timestamp;
            long span = timeEnd - timeStart;
            // Equal or backward timestamps are skipped, which keeps span non-zero for the division
            // below.
            if (span <= 0) {
                // discard any invalid time segment
                continue;
            }
            if (timeEnd <= from || timeStart >= to) {
                // skip useless samples
                continue;
            }
            cutIndex = i;
            // get  intersected [l, r]
            long l = Math.max(timeStart, from);
            long r = Math.min(timeEnd, to);

            long time = r - l;
            totalTime += time;
            // value at the middle of the intersection, weighted by its length
            for (int a = 0; a < 6; a++) {
                // E.g. prev 0 at 90 ms, next 4 at 130 ms, slice [80, 120]: overlap 90–120, and its
                // midpoint 105 ms gives 4 × 15/40 = 1.5.
                double midValue = prev.values[a] + (next.values[a] - prev.values[a]) / span *
                        (time * 0.5 + l - prev.timestamp);
                double v = midValue * time;
                accum[a] = (float) (accum[a] + v);
            }
        }
        if (listener != null && totalTime != 0) {
            for (int i = 0; i < 6; i++) {
                accum[i] = accum[i] / totalTime;
            }
            listener.onInterpolated(to, accum);
        }
        // free used objects
        // may leave some samples not used, but avoid the case here when sz=0
        for (int i = 0; i < cutIndex - 1; i++) {
            // Frees cutIndex − 1 head samples, keeping the one that opens the last overlapping
            // pair for the next slice; a cutIndex of -1 frees none.
            if (samples.size() > 0) {
                pool.recycle(samples.removeFirst());
            }
        }
    }

    public void reset() {
        samples.clear();
        nextBoundary = -1;
    }

    public void addSample(long timestamp, float[] data) {
        // if discrete
        if (samples.size() > 0) {
            // Cleared samples are not returned to the pool.
            if (timestamp - samples.getLast().timestamp > 200_000_000) {
                reset();
            }
        }

        // if overflow
        if (samples.size() > MAX_CAPACITY) {
            // Above 500 samples the oldest is dropped; if the new head lies past the boundary, the
            // boundary moves to the grid slot after it.
            samples.removeFirst();
            // if oldest sample pass the slicing boundary, recompute it
            if (samples.getFirst().timestamp > nextBoundary) {
                computeBoundary(samples.getFirst().timestamp);
            }
        }
        Sample sample = pool.obtain();
        sample.set(timestamp, data);
        samples.add(sample);

        if (nextBoundary < 0) {
            computeBoundary(timestamp);
        }
        // A sample far ahead emits several slices in one call, one per loop pass.
        while (samples.size() >= 2 && samples.getLast().timestamp > nextBoundary) {
            interpolateRange(nextBoundary - INTERPOLATE_INTERVAL, nextBoundary);
            nextBoundary += INTERPOLATE_INTERVAL;
        }
    }


    interface SampleListener {
        void onInterpolated(long timestamp, float[] sample);
    }

    static class Sample {
        long timestamp;
        float[] values;

        Sample() {
            values = new float[6];
        }

        public void set(long t, float[] value) {
            this.timestamp = t;
            // Oversized arrays are ignored while the timestamp is still set; shorter ones leave
            // older tail values in place.
            if (value.length <= values.length) {
                System.arraycopy(value, 0, values, 0, value.length);
            }
        }
    }

    /**
     * Holds at most ten spare samples; obtain creates a new one when none is spare.
     */
    static class SamplePool {
        private Queue<Sample> freePool;
        private static final int POOL_SIZE = 10;

        public SamplePool() {
            freePool = new LinkedList<>();
            Sample item;
            float[] zeros = new float[6];
            for (int i = 0; i < POOL_SIZE; i++) {
                item = new Sample();
                item.set(0, zeros);
                recycle(item);
            }
        }

        public Sample obtain() {
            Sample poll = freePool.poll();
            return poll == null ? new Sample() : poll;
        }

        public void recycle(Sample item) {
            if (item == null) {
                return;
            }
            if (freePool.size() < POOL_SIZE) {
                freePool.offer(item);
            }
        }
    }
}
