package com.brirotro.sdk.open;

import java.io.Serializable;

/**
 * Represents a data set of ECG, heart rate and acc series.
 */
public class DataSet implements Serializable {

    public int magnification;
    public int acc_accuracy;
    /**
     * Heart rate of each ECG series
     */
    public int[] hr;
    /**
     * A list of ECG data series, in order
     */
    public int[][] ecg;
    /**
     * Offsets of the acc values of each ECG series
     */
    public int[][] times;
    /**
     * Acc values of each ECG series, one array per axis
     */
    public int[][] x;
    public int[][] y;
    public int[][] z;

    /**
     * Integer sum divided as float, e.g. {60, 61} gives 60.5; an empty hr array gives NaN and a
     * null one throws.
     */
    public float getAvrageHR() {
        int sum = 0;
        for (int i = 0; i < hr.length; i++) {
            sum += hr[i];
        }
        return sum / (hr.length * 1.0f);
    }

    /**
     * True when any series is null or has length zero; every array must be present and non-empty
     * to count as not empty.
     */
    public boolean isEmpty() {
        boolean res = true;
        //只要有一个不符合，就为empty状态
        if (ecg != null
                && times != null
                && x != null
                && y != null
                && z != null
                && hr != null) {
            if (hr.length != 0
                    && ecg.length != 0 && times.length != 0
                    && x.length != 0 && y.length != 0 && z.length != 0) {
                res = false;
            }
        }
        return res;
    }

}
