package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * Stands for MPAndroidChart's LimitLine (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): a line at a value of an axis.
 */
public class LimitLine {

    private final float limit;
    private boolean enabled = true;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    /**
     * With no setters here, a limit line always keeps this colour and width and is never dashed.
     */
    private DashPathEffect dashPathEffect;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getLimit() {
        return limit;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }
}
