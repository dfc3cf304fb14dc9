/*
 * Does the same walk as its parent's feed, but for horizontal bars. Entries up to the
 * phaseX-scaled count become one rectangle each, or one per stacked value, with heights scaled by
 * phaseY and the write index reset at the end. Each rectangle's value extent goes into the left
 * and right slots, and its width around x into the top and bottom slots.
 */
package com.brirotro.sdk.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.brirotro.sdk.chart.BarDataProvider;

public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, int dataSetCount, boolean containsStacked) {
        super(size, dataSetCount, containsStacked);
    }

    @Override
    public void feed(BarDataProvider data) {

        float size = data.getEntryCount()
                * phaseX
                ;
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
                if (top > 0) {
                    top *= phaseY;
                } else {
                    bottom *= phaseY;
                }

                // With x 2, barWidth 1 and y 5 not inverted, this writes 0, 2.5, 5, 1.5: the
                // bottom and top of the value span land at slots 0 and 2, the x extents at 1 and
                // 3.
                addBarVertices(bottom, right, top, left);
            } else {

                float posY = 0f;
                float negY = -e.getNegativeSum();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];
                    float top, bottom;

                    // Zero values take this branch, adding a rectangle of zero length at the
                    // current positive end, posY.
                    if (value >= 0.0f) {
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

                    addBarVertices(bottom, right, top, left);
                }
            }
        }

        reset();
    }
}
