/*
 * Lays out and draws the value axis of a radar chart. computeAxisValues turns a min/max range into
 * evenly spaced entries, axis bounds and a decimal count. renderAxisLabels places each entry's
 * label along the ray at the chart's rotation angle, and renderLimitLines draws each enabled limit
 * line as a closed polygon with one vertex per slice. Both draw methods scale values to pixels
 * with the chart's factor and reuse pooled MPPointF objects.
 */
package com.brirotro.sdk.render;

import android.graphics.Canvas;
import android.graphics.Path;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.brirotro.sdk.chartutil.Utils;
import com.brirotro.sdk.chartutil.ViewPortHandler;

import java.util.List;

public class RadarAxisRenderer extends AxisRenderer {

    private RadarChart radarChart;
    /**
     * Reused for every limit line and reset before each polygon is built.
     */
    private Path path = new Path();

    public RadarAxisRenderer(ViewPortHandler viewPortHandler, YAxis xAxis, RadarChart radarChart) {
        super(viewPortHandler, xAxis, null);
        this.radarChart = radarChart;
    }

    @Override
    public void computeAxisValues(float min, float max) {

        int labelCount = yAxis.getLabelCount();
        double range = Math.abs(max - min);

        // Zero labels, a zero range or an infinite range leave the axis with no entries, so the
        // draw loops do nothing.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            yAxis.entries = new float[] {};
            yAxis.centeredEntries = new float[] {};
            yAxis.labelCount = 0;
            return;
        }

        // Find out how much spacing (in y value space) between axis values
        double rawInterval = range / labelCount;
        double interval = Utils.roundToSignificant(rawInterval);

        // If granularity is enabled, then do not allow the interval to go below
        // specified granularity.
        // This is used to avoid repeated values when rounding values for display.
        if (yAxis.isGranularityEnabled())
            interval = interval < yAxis.getGranularity() ? yAxis.getGranularity() : interval;

        // Normalize interval
        double intervalMagnitude =
                Utils.roundToSignificant(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        // Example: an interval of 8 has magnitude 1 and leading digit 8, so it becomes 10; an
        // interval of 4 stays 4.
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or
            // 90
            interval = Math.floor(10 * intervalMagnitude);
        }

        // Offset labels add one extra entry one interval below the first multiple, plus a centered
        // copy of each entry.
        int n = yAxis.isOffsetLabels() ? 1 : 0;

        if (yAxis.isCustomLabels()) {
            // Custom labels run from min to max inclusive: min 0, max 100 and 5 labels give step
            // 25 and entries 0, 25, 50, 75, 100.
            float step = (float) range / (float) (labelCount - 1);
            yAxis.labelCount = labelCount;
            // The arrays only grow and never shrink, so entries can be longer than labelCount;
            // only the first labelCount values count.
            if (yAxis.entries.length < labelCount) {
                // Ensure entries contains at least labelCount elements.
                yAxis.entries = new float[labelCount];
            }

            float v = min;
            for (int i = 0; i < labelCount; ++i) {
                yAxis.entries[i] = v;
                v += step;
            }
        } else {
            // first and last are the multiples of interval inside the range; min 3, max 97 and
            // interval 20 give first 20 and last 80.
            double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
            if (n != 0) {
                first -= interval;
            }
            double last = interval == 0.0 ? 0.0 : Utils.roundOff(Math.floor(max / interval) * interval);

            // count the values between first and last
            int count = n;
            double f;
            if (interval != 0.0) {
                for (f = first; f <= last; f += interval) {
                    ++count;
                }
            }
            // Example: min 0, max 100 and interval 20 count 6 values, and one more is added, so
            // the 7 entries run from 0 to 120.
            labelCount = count + 1;


            yAxis.labelCount = labelCount;
            if (yAxis.entries.length < labelCount) {
                yAxis.entries = new float[labelCount];
            }

            for (int i = 0; i < labelCount; ++i) {
                if (first == 0.0) {
                    // Fix for IEEE negative zero case (Where value == -0.0, and 0.0 == -0.0)
                    first = 0.0;
                }
                yAxis.entries[i] = (float) first;
                first += interval;
            }
        }

        // set decimals
        if (interval < 1) {
            // Example: interval 0.05 gives ceil(1.30) = 2 decimals; any interval of 1 or more
            // gives 0.
            yAxis.decimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            yAxis.decimals = 0;
        }

        if (n != 0) {

            if (yAxis.centeredEntries.length < labelCount) {
                yAxis.centeredEntries = new float[labelCount];
            }

            // Half the gap between the first two entries; entries 0 and 20 give centered values
            // 10, 30 and so on.
            float offset = (yAxis.entries[1] - yAxis.entries[0]) / 2f;

            for (int i = 0; i < labelCount; i++) {
                yAxis.centeredEntries[i] = yAxis.entries[i] + offset;
            }
        }

        // The bounds snap to the first and last valid entries, not to the min and max passed in.
        yAxis.axisMinimum = yAxis.entries[0];
        yAxis.axisMaximum = yAxis.entries[labelCount - 1];
        yAxis.axisRange = Math.abs(yAxis.axisMaximum - yAxis.axisMinimum);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!axis.isEnabled() || !axis.isDrawLabels())
            return;

        labelPaint.setTypeface(axis.getTypeface());
        labelPaint.setTextSize(axis.getTextSize());
        labelPaint.setColor(axis.getTextColor());

        MPPointF center = radarChart.getCenterOffsets();
        MPPointF pOut = MPPointF.getInstance(0, 0);

        float factor = radarChart.getFactor();

        int from = axis.isDrawFirstLabel() ? 0 : 1;
        // from and to skip the first or last label when its draw flag is off.
        int to = axis.isDrawLastLabel() ? axis.labelCount : (axis.labelCount - 1);

        for (int j = from; j < to; j++) {
            // The radius starts at the axis minimum, so that entry sits at the center; each label
            // is shifted 10 pixels right of its point.
            float r = (axis.entries[j] - axis.axisMinimum) * factor;
            Utils.getPosition(center, r, radarChart.getRotationAngle(), pOut);
            c.drawText(axis.getFormattedLabel(j), pOut.x + 10, pOut.y, labelPaint);
        }
        MPPointF.recycleInstance(center);
        MPPointF.recycleInstance(pOut);
    }

    /**
     * Draws the LimitLines associated with this axis to the screen.
     */
    @Override
    public void renderLimitLines(Canvas c) {
        List<LimitLine> limitLines = axis.getLimitLines();
        if (limitLines == null)
            return;

        float sliceAngle = radarChart.getSliceAngle();

        // calculate the factor that is needed for transforming the value to
        // pixels
        float factor = radarChart.getFactor();

        MPPointF center = radarChart.getCenterOffsets();
        MPPointF pOut = MPPointF.getInstance(0, 0);
        for (int i = 0; i < limitLines.size(); i++) {
            LimitLine l = limitLines.get(i);

            if (!l.isEnabled())
                continue;

            limitLinePaint.setColor(l.getLineColor());
            limitLinePaint.setPathEffect(l.getDashPathEffect());
            limitLinePaint.setStrokeWidth(l.getLineWidth());

            // The radius here is measured from the chart's y minimum, not from axisMinimum as in
            // renderAxisLabels.
            float r = (l.getLimit() - radarChart.getYChartMin()) * factor;

            Path limitPath = path;
            limitPath.reset();

            // One vertex per entry of the largest data set; with 5 entries and sliceAngle 72 the
            // vertices sit at rotation plus 0, 72, 144, 216 and 288 degrees.
            for (int j = 0; j < radarChart.getData().getMaxEntryCountSet().getEntryCount(); j++) {

                Utils.getPosition(center, r, sliceAngle * j + radarChart.getRotationAngle(), pOut);

                if (j == 0) {
                    limitPath.moveTo(pOut.x, pOut.y);
                } else {
                    limitPath.lineTo(pOut.x, pOut.y);
                }
            }
            limitPath.close();
            c.drawPath(limitPath, limitLinePaint);
        }
        // Both points go back to MPPointF's pool once every line is drawn.
        MPPointF.recycleInstance(center);
        MPPointF.recycleInstance(pOut);
    }
}
