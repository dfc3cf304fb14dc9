package com.brirotro.sdk.dataset;

/**
 * Stands for MPAndroidChart's ILineRadarDataSet (MPAndroidChart is not served by any registry here), relocated under this package: how a radar data
 * set's line, fill and highlight are drawn.
 */
public interface LineRadarDataProvider {

    boolean isFilled();

    void setFilled(boolean filled);

    int getFillColor();

    int getFillAlpha();

    float getLineWidth();

    int getHighlightColor();

    float getHighlightCircleOuterRadius();

    float getHighlightCircleInnerRadius();
}
