package com.brirotro.sdk.afib;

import com.brirotro.sdk.data.stream.afib.EventHandler;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;

/**
 * Need 50 rri from 5 data package(10 rri from the package ,could be 0)
 */
public class AfibRriWindow {

    /**
     * method for judge ECG gap, only two ECG within 3s  could be judge as continuous ECG.
     * Returns: true if two ECG gaps less than 3000, false if gap is more or equal to 3000.
     */
    public final boolean isContinuous(SampleData preData, SampleData data) {
        if (preData == null || data == null)
            throw new RuntimeException("can not compare a null data");

        try {
            long preTime = (long) preData.getData(DataType.DataKey.time);
            long time = (long) data.getData(DataType.DataKey.time);
            long span = time - preTime;
            // Samples must arrive strictly later and less than 3000 ms apart; equal timestamps
            // break continuity.
            return 0 < span && span < 3 * 1000;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each window takes 50 RRI values, from 5 packets of 10 when every value is nonzero.
     */
    public static final int WINDOW_SIZE = 50;
    public SampleData preData;
    public ArrayList<Integer> rriList = new ArrayList<>();
    public ArrayList<SampleData> dataList = new ArrayList<>();
    public boolean flash;

    public AfibRriWindow(boolean flash) {
        this.flash = flash;
    }

    /**
     * clear data, reusable
     */
    public void reset() {
        clearBuffers();
        preData = null;
    }

    /**
     * check rri window for afib detective
     * judge the gap of the data
     * return a rri data window (50,in double format) ready for afib detect
     * Return null for not satisfied
     */
    public double[] getRriWindow(SampleData data) {
        if (data == null)
            return null;

        if (preData == null) {
            addData(data);
            return null;
        }

        boolean isContinious = isContinuous(preData, data);
        if (!isContinious) {
            EventHandler.log("isContinious = " + false + ", preData = " + preData + ", data = " + data,flash);
            // A gap clears all RRIs and samples collected so far; the window restarts from this
            // sample.
            reset();
            addData(data);
            return null;
        }

        addData(data);
        if (rriList.size() < WINDOW_SIZE) {
            return null;
        }

        // Only 50 RRIs are removed; any extra stay in the list and begin the next window.
        double[] rriWindow = new double[WINDOW_SIZE];
        for (int i = 0; i < WINDOW_SIZE; i++) {
            // Converts ms to seconds, e.g. 812 becomes 0.812.
            rriWindow[i] = (double) rriList.remove(0).intValue() / 1000;
        }

        return rriWindow;
    }

    public final void addData(SampleData data) {
        preData = data;
        // dataList is never trimmed here; the caller clears it through clearBuffers.
        dataList.add(data);
        int[] rris = (int[]) data.getData(DataType.DataKey.rri);
        if (rris != null && rris.length > 0) {
            for (int i = 0; i < rris.length; i++) {
                if (rris[i] > 0) { // may be 0
                    rriList.add(rris[i]);
                } else {
                    // RRIs after the first zero or negative value are dropped, since a zero marks
                    // the end of the packet's valid entries.
                    break;
                }
            }
        }
    }

    public ArrayList<SampleData> getDataList() {
        return dataList;
    }

    public void clearBuffers() {
        dataList.clear();
        rriList.clear();
    }
}
