package com.github.mikephil.charting.data;

/**
 * Stands for MPAndroidChart's BarEntry (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): a bar at x with one value, or a stack of values whose
 * sum is its y.
 */
public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        this.yVals = null;
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    /** The stacked values, or null for a single-value bar. */
    public float[] getYVals() {
        return yVals;
    }

    /** The size of the negative part of the stack (a positive number; 0 without a stack). */
    public float getNegativeSum() {
        float sum = 0f;
        if (yVals != null) {
            for (float v : yVals) {
                if (v < 0f) sum -= v;
            }
        }
        return sum;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float v : vals) sum += v;
        }
        return sum;
    }
}
