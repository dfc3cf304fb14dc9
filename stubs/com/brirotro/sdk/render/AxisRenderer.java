package com.brirotro.sdk.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brirotro.sdk.chartutil.ViewPortHandler;
import com.github.mikephil.charting.components.YAxis;

/**
 * Stands for MPAndroidChart's AxisRenderer (MPAndroidChart is not served by any registry here), relocated under this package: computes an axis's
 * label values and draws its labels and limit lines.
 */
public abstract class AxisRenderer {

    protected final ViewPortHandler viewPortHandler;
    protected final YAxis axis;
    protected final YAxis yAxis;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint limitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The transformer is ignored; MPAndroidChart's renderer keeps it to map values to pixels.
     */
    public AxisRenderer(ViewPortHandler viewPortHandler, YAxis axis, Object transformer) {
        this.viewPortHandler = viewPortHandler;
        this.axis = axis;
        this.yAxis = axis;
        limitLinePaint.setStyle(Paint.Style.STROKE);
    }

    public abstract void computeAxisValues(float min, float max);

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderLimitLines(Canvas c);
}
