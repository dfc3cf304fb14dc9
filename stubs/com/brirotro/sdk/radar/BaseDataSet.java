package com.brirotro.sdk.radar;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stands for the MPAndroidChart data-set base (MPAndroidChart is not served by any registry here), relocated under this package as the base of the
 * app's RadarDataSet.
 */
public abstract class BaseDataSet<T extends Entry> extends DataSet<T> {

    public BaseDataSet(List<T> values, String label) {
        super(values, label);
    }

    protected void copyTo(BaseDataSet<T> target) {
        super.copyTo(target);
    }
}
