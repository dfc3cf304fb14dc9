package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for MPAndroidChart's DataSet (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): a labelled list of entries drawn in one colour.
 */
public abstract class DataSet<T extends Entry> {

    protected List<T> values;
    private final String label;
    /**
     * There is no setter, so every set keeps this colour, while the library's sets take colours
     * through setColor.
     */
    private int color = 0xFF8CEAFF;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    public int getColor() {
        return color;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : values) min = Math.min(min, e.getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : values) max = Math.max(max, e.getY());
        return max;
    }

    public abstract DataSet<T> copy();

    protected void copyTo(DataSet<T> target) {
        target.color = color;
    }
}
