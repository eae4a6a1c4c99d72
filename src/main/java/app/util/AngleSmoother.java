/*
 * Smooths a stream of angles in degrees over a sliding window. addSample appends to samples, drops
 * the oldest once the window is full, then rebuilds smoothed by unwrapping the window.
 * computeDeltas turns each neighbor difference into a step between -180 and 180, and addSample
 * sums these steps starting from the oldest sample. getAngle averages the unwrapped values and
 * folds the mean back into range, so a window that straddles 0/360 averages near the seam rather
 * than near 180.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class AngleSmoother {

    public ArrayList<Float> samples;
    public ArrayList<Float> deltas;
    public ArrayList<Float> smoothed;
    public int windowSize;
    public float lastValue;

    /**
     * The window size is the number of initial values, and at least one. Each value is fed
     * through addSample in order.
     */
    public AngleSmoother(List<Float> values) {
        if (values == null || values.size() < 0) {
            return;
        }

        windowSize = Math.max(1, values.size());

        samples = new ArrayList<>(windowSize);
        deltas = new ArrayList<>(windowSize);
        smoothed = new ArrayList<>(windowSize);
        lastValue = 0;

        for (float value : values) {
            addSample(value);
        }
    }

    public final void computeDeltas(ArrayList<Float> deltas) {
// Estimate deltas (difference between neighboring points):
        synchronized (samples) {
            deltas.clear();
            deltas.ensureCapacity(samples.size());
            float last = 0;
            // The leading 0 pairs with the oldest sample, so deltas has as many entries as samples
            // and the first smoothed value is samples[0] itself.
            deltas.add(0f);

            for (int i = 0; i < samples.size() - 1; i++) {
                float a = samples.get(i);
                float b = samples.get(i + 1);
                float d = b - a;

// Handle wraparounds:
                float d2 = 0f;

                // Example: 350 then 20 gives d = -330, which becomes 30, the short way across 0.
                if (180 < Math.abs(d)) {
                    d2 = (d < 0) ? d + 360 : d;
                    d2 = (0 < d) ? d2 - 360 : d2;
                } else {
                    d2 = d;
                }

                // last stays 0, so each entry is the single wrapped step; addSample does the
                // running sum.
                deltas.add(last + d2);
            }
        }
    }

    public float getAngle() {
        float avg = computeMean();
        return normalize(avg);
    }

    public final float computeMean() {
        synchronized (smoothed) {
            // With zero or one smoothed value, the latest raw sample is returned unchanged.
            if (smoothed.size() <= 1) {
                return lastValue;
            }

            float total = 0;

            for (Float value : smoothed) {
                total += value;
            }

            return total / (float) (smoothed.size());
        }
    }

    /**
     * Example: -30 becomes 330 and 365 becomes 5; values from 0 to 360 inclusive pass through
     * unchanged.
     */
    public float normalize(float value) {
// Bring negative values into range
        if (value < 0) value = (value % 360) + 360;

// Bring values > 360 into range
        if (0 < value) {
            if (360 < value) {
                value = value % 360;
            }
        }

        return value;
    }

    public final void addSample(float value) {
        lastValue = value;

        synchronized (samples) {
            samples.add(value);

            if (windowSize < samples.size()) {
                samples.remove(0);
            }

            computeDeltas(deltas);
            // Example: a window of 350, 20 yields smoothed 350, 380; their mean of 365 normalizes
            // to 5.
            float total = samples.get(0);

            smoothed.clear();

            for (Float delta : deltas) {
                total += delta;
                smoothed.add(total);
            }
        }
    }
}
