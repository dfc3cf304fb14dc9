package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stands for MPAndroidChart's RadarData (MPAndroidChart, com.github.PhilJay:MPAndroidChart, is not served by any registry here): the data sets of a radar chart.
 */
public class RadarData {

    private final List<DataSet<RadarEntry>> dataSets;

    @SafeVarargs
    public RadarData(DataSet<RadarEntry>... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<DataSet<RadarEntry>> getDataSets() {
        return dataSets;
    }

    /** The set with the most entries (its count is the number of spokes), or null without sets. */
    public DataSet<RadarEntry> getMaxEntryCountSet() {
        DataSet<RadarEntry> max = null;
        for (DataSet<RadarEntry> set : dataSets) {
            if (max == null || set.getEntryCount() > max.getEntryCount()) max = set;
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (DataSet<RadarEntry> set : dataSets) min = Math.min(min, set.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (DataSet<RadarEntry> set : dataSets) max = Math.max(max, set.getYMax());
        return max;
    }
}
