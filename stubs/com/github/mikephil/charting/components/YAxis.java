package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands for MPAndroidChart's YAxis (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here), with the member names the app's axis renderer uses: the
 * label values (entries) the renderer computes, the axis range, and how labels are drawn.
 */
public class YAxis {

    public float[] entries = new float[]{};
    public float[] centeredEntries = new float[]{};
    public int labelCount = 6;
    public int decimals;
    public float axisMinimum;
    public float axisMaximum;
    public float axisRange;

    private final List<LimitLine> limitLines = new ArrayList<>();

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isGranularityEnabled() {
        return false;
    }

    public float getGranularity() {
        return 1f;
    }

    public boolean isOffsetLabels() {
        return false;
    }

    public boolean isCustomLabels() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isDrawLabels() {
        return true;
    }

    public boolean isDrawFirstLabel() {
        return true;
    }

    public boolean isDrawLastLabel() {
        return true;
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * Fixed at 30 px with no setter, unlike the library's, whose default is 10 dp converted to
     * pixels.
     */
    public float getTextSize() {
        return 30f;
    }

    public int getTextColor() {
        return Color.BLACK;
    }

    /** Label index as text with the computed number of decimals; "" outside the labels. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= entries.length) return "";
        return String.format(Locale.US, "%." + decimals + "f", entries[index]);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
