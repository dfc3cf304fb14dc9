/*
 * Holds chart entries for a radar plot together with its fill, line and highlight styling, served
 * through the LineRadarDataProvider getters. Style fields are public and also have setters, so
 * either path changes the same state. copy builds a new set from per-entry copies, then transfers
 * styling through copyRadarTo, which first calls the base class copyTo.
 */
package com.brirotro.sdk.radar;

import android.graphics.Color;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.brirotro.sdk.dataset.LineRadarDataProvider;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet extends BaseDataSet<RadarEntry> implements LineRadarDataProvider {
    public boolean filled = false;
    public int fillColor = Color.WHITE;
    public int highlightColor = 0x112233;
    public int fillAlpha = 76;
    public float lineWidth = 3f;
    public float highlightCircleOuterRadius = 4f;
    public float highlightCircleInnerRadius = 2f;

    /**
     * Entries and label go straight to the base class; all style fields start from their declared
     * defaults.
     */
    public RadarDataSet(List<RadarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public boolean isFilled() {
        return this.filled;
    }

    @Override
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public int getFillColor() {
        return this.fillColor;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    @Override
    public int getFillAlpha() {
        return this.fillAlpha;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return this.lineWidth;
    }

    @Override
    public int getHighlightColor() {
        return this.highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public float getHighlightCircleOuterRadius() {
        return this.highlightCircleOuterRadius;
    }

    public void setHighlightCircleOuterRadius(float highlightCircleOuterRadius) {
        this.highlightCircleOuterRadius = highlightCircleOuterRadius;
    }

    @Override
    public float getHighlightCircleInnerRadius() {
        return this.highlightCircleInnerRadius;
    }

    public void setHighlightCircleInnerRadius(float highlightCircleInnerRadius) {
        this.highlightCircleInnerRadius = highlightCircleInnerRadius;
    }

    /**
     * Produces an independent set: the clone holds its own entry objects and the same label and
     * styling as this one.
     */
    @Override
    public DataSet<RadarEntry> copy() {
        // Each entry is duplicated with RadarEntry.copy, so later edits to an entry here do not
        // show in the clone.
        List<RadarEntry> entries = new ArrayList<>();
        // Reads the inherited values list, so entries are cloned in list order.
        for (int i = 0; i < this.values.size(); i++) {
            entries.add(values.get(i).copy());
        }
        RadarDataSet copied = new RadarDataSet(entries, getLabel());
        // Styling is transferred after construction, because the new set starts with the declared
        // field defaults.
        this.copyRadarTo(copied);
        return copied;
    }

    // The outer highlight radius is not part of the copied state.
    public void copyRadarTo(RadarDataSet target) {
        // Base class state is copied first, then each radar styling field listed here is
        // overwritten on the target.
        super.copyTo(target);
        target.filled = this.filled;
        target.fillColor = this.fillColor;
        target.lineWidth = this.lineWidth;
        target.fillAlpha = this.fillAlpha;
        target.highlightColor = this.highlightColor;
        target.highlightCircleInnerRadius = this.highlightCircleInnerRadius;
    }
}
