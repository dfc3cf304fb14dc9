/*
 * Draws only the spokes and the data polygons, with no rings, axis labels, legend, description or
 * touch rotation, all of which the library's chart draws.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.brirotro.sdk.chartutil.Utils;
import com.brirotro.sdk.dataset.LineRadarDataProvider;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stands for MPAndroidChart's RadarChart (MPAndroidChart is not served by any registry here): draws
 * a web of spokes, one per entry, and each data set as a polygon whose corner j lies on spoke j at
 * a distance proportional to the entry's value (filled when the set says so).
 */
public class RadarChart extends View {

    private RadarData data;
    private float rotationAngle = 270f;
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RadarChart(Context context) {
        super(context);
        init();
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.rgb(122, 122, 122));
        webPaint.setStrokeWidth(1.5f);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Angle between two spokes, in degrees. */
    public float getSliceAngle() {
        int count = data == null || data.getMaxEntryCountSet() == null ? 0 : data.getMaxEntryCountSet().getEntryCount();
        return count == 0 ? 360f : 360f / count;
    }

    public float getYChartMin() {
        // The range comes from the data, with the minimum at most 0 (values 2 to 8 give 0 to 8),
        // while the library takes both ends from its y axis.
        return data == null || data.getMaxEntryCountSet() == null ? 0f : Math.min(0f, data.getYMin());
    }

    public float getYChartMax() {
        return data == null || data.getMaxEntryCountSet() == null ? 1f : Math.max(getYChartMin() + 1e-6f, data.getYMax());
    }

    /** The centre of the content area; the caller recycles it. */
    public MPPointF getCenterOffsets() {
        // This is the view's centre and ignores padding and chart offsets; the library uses the
        // centre of its content rectangle.
        return MPPointF.getInstance(getWidth() / 2f, getHeight() / 2f);
    }

    /** Pixels per unit of value. */
    public float getFactor() {
        // The radius is 90% of half the smaller side, whereas the library divides the full
        // half-size of its content rectangle by the y axis range.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        return radius / (getYChartMax() - getYChartMin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getMaxEntryCountSet() == null) return;
        int spokes = data.getMaxEntryCountSet().getEntryCount();
        float slice = getSliceAngle();
        float factor = getFactor();
        float min = getYChartMin();
        MPPointF center = getCenterOffsets();
        MPPointF p = MPPointF.getInstance(0, 0);

        float outer = (getYChartMax() - min) * factor;
        for (int j = 0; j < spokes; j++) {
            Utils.getPosition(center, outer, slice * j + rotationAngle, p);
            canvas.drawLine(center.x, center.y, p.x, p.y, webPaint);
        }

        for (DataSet<RadarEntry> set : data.getDataSets()) {
            path.reset();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Utils.getPosition(center, (set.getEntryForIndex(j).getY() - min) * factor, slice * j + rotationAngle, p);
                if (j == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            path.close();
            float lineWidth = 2.5f;
            if (set instanceof LineRadarDataProvider) {
                LineRadarDataProvider style = (LineRadarDataProvider) set;
                lineWidth = style.getLineWidth();
                if (style.isFilled()) {
                    dataPaint.setStyle(Paint.Style.FILL);
                    dataPaint.setColor(style.getFillColor());
                    dataPaint.setAlpha(style.getFillAlpha());
                    canvas.drawPath(path, dataPaint);
                }
            }
            dataPaint.setStyle(Paint.Style.STROKE);
            dataPaint.setColor(set.getColor());
            dataPaint.setStrokeWidth(lineWidth);
            canvas.drawPath(path, dataPaint);
        }
        MPPointF.recycleInstance(center);
        MPPointF.recycleInstance(p);
    }
}
