/*
 * Turns the entries of a BarDataProvider into rectangles, writing four floats each through
 * addBarVertices into the inherited values array. feed emits one rectangle per plain bar, or one
 * per value of a stacked entry. It scales the entry count by phaseX and heights by phaseY, and
 * resets the write index when done, so phases, barWidth and inverted must be set before feed.
 */
package com.brirotro.sdk.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.brirotro.sdk.chart.BarDataProvider;

public class BarBuffer extends ChartBuffer<BarDataProvider> {

    public int dataSetIndex = 0;
    public int dataSetCount = 1;
    /**
     * When true, entries that carry yVals are split into one rectangle per stacked value instead
     * of a single bar.
     */
    public boolean stacked = false;
    public boolean inverted = false;
    public float barWidth = 1f;

    /**
     * Constructor with initialization parameters.
     *
     * @param size Buffer size.
     */
    public BarBuffer(int size, int dataSetCount, boolean containsStacked) {
        super(size);
        this.dataSetCount = dataSetCount;
        this.stacked = containsStacked;
    }

    /**
     * Writes four floats at index and advances it by four; the array must have room for every
     * rectangle feed emits, or the write throws ArrayIndexOutOfBoundsException.
     */
    public void addBarVertices(float left, float top, float right, float bottom) {
        values[index++] = left;
        values[index++] = top;
        values[index++] = right;
        values[index++] = bottom;
    }

    @Override
    public void feed(BarDataProvider data) {

        // A fractional count still admits the last partial entry: 10 entries at phaseX 0.55 give
        // 5.5, so indices 0 to 5 are drawn.
        float size = data.getEntryCount() * phaseX;

        float barWidthHalf = barWidth / 2.0f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.getEntryForIndex(i);

            if (e == null) {
                continue;
            }

            float x = e.getX();
            float y = e.getY();

            float[] vals = e.getYVals();

            if (!stacked || vals == null) {
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                if (inverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (top > 0)
                    top *= phaseY;
                else
                    bottom *= phaseY;

                addBarVertices(left, top, right, bottom);
            } else {

                float posY = 0f;
                // negY starts at minus the sum of the negative values, so negative segments are
                // laid out upward from the deepest point: for {3, -2, -1} with a negative sum of 3
                // the rectangles span 0 to 3, -3 to -1 and -1 to 0.
                float negY = -e.getNegativeSum();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];
                    float top, bottom;

                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        // Take care of the situation of a 0.0 value, which overlaps a non-zero bar
                        y = value;
                        yStart = y;
                    } else if (value >= 0.0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;

                    if (inverted) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    top *= phaseY;
                    bottom *= phaseY;

                    addBarVertices(left, top, right, bottom);
                }
            }
        }

        reset();
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setDataSetIndex(int index) {
        this.dataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
