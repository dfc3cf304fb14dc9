/*
 * Keeps a list of Sample entries and reports their largest value.
 */
package com.brirotro.sdk.radar;

import com.brirotro.sdk.dataset.Sample;

import java.util.List;

public class SampleSeries extends EntryList<Sample> {

    public SampleSeries(List<Sample> record) {
        super(record);
    }

    public SampleSeries(Sample... record) {
        super(record);
    }

    public SampleSeries() {
    }

    /**
     * Starts from 0, so an empty series, or one with only negative values, returns 0f; for values
     * 2, 5 and 3 it returns 5.
     */
    public float getMaxSampleValue() {
        float ret = 0f;
        for (Sample sample : entries) {
            float value = sample.getValue();
            if (value > ret) {
                ret = value;
            }
        }
        return ret;
    }
}
