package com.brirotro.sdk.chart;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Stands for MPAndroidChart's IBarDataSet (MPAndroidChart is not served by any registry here), relocated under this package: the bars a buffer is fed.
 */
public interface BarDataProvider {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);
}
