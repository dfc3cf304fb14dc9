/*
 * Keeps the newest 60 samples in a copy-on-write list, oldest first. Once the list is full, it
 * turns them into a DataSet holding each sample's ecg, heart rate, acc axes and acc offsets, with
 * magnification and acc accuracy read from the oldest sample. Adding takes both the instance lock
 * and the list's lock, while clear and reads use the list directly. clone gives a new cache whose
 * list holds the same sample objects.
 */
package com.brirotro.sdk.open;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SampleDataCache implements Serializable {

    /**
     * Both the cap and the minimum count getDataSet needs before it returns anything.
     */
    public static final int SIZE = 60;
    public volatile CopyOnWriteArrayList<SampleData> sampleList = new CopyOnWriteArrayList<>();

    public void addData(SampleData... samples) {
        addDataList(Arrays.asList(samples));
    }

    public synchronized void addDataList(List<SampleData> samples) {
        synchronized (sampleList) {
            sampleList.addAll(samples);
            // Trimming drops the oldest first; adding 5 samples to 58 leaves the newest 60.
            if (sampleList.size() < SIZE) {
                return;
            }
            while (sampleList.size() > SIZE) {
                sampleList.remove(0);
            }
        }
    }

    public void clear() {
        sampleList.clear();
    }

    public DataSet getDataSet() {
        if (getListSize() < SIZE) {
            return null;
        }
        DataSet dataSet = new DataSet();
        int[][] ecg = new int[SIZE][];
        int[] hr = new int[SIZE];
        int[][] times = new int[SIZE][];
        int[][] x = new int[SIZE][];
        int[][] y = new int[SIZE][];
        int[][] z = new int[SIZE][];

        try {
            for (int i = 0; i < SIZE; i++) {
                SampleData sampleData = sampleList.get(i);
                int[] rawEcg = (int[]) sampleData.getData(DataType.DataKey.ecg);
                Motion[] motion = (Motion[]) sampleData.getData(DataType.DataKey.acc);
                int[] accOffset = (int[]) sampleData.getData(DataType.DataKey.accOffset);
                ecg[i] = rawEcg;
                hr[i] = sampleData.getHr();
                times[i] = new int[motion.length];
                x[i] = new int[motion.length];
                y[i] = new int[motion.length];
                z[i] = new int[motion.length];
                for (int j = 0; j < motion.length; j++) {
                    x[i][j] = motion[j].getX();
                    y[i][j] = motion[j].getY();
                    z[i][j] = motion[j].getZ();
                }
                if (accOffset == null) {
                    // no offset array: use each motion's offset, or spread the values evenly
                    for (int j = 0; j < motion.length; j++) {
                        // Every missing offset in a sample gets the same value, 10000 /
                        // motion.length truncated: 25 values give 400 and 3 give 3333.
                        times[i][j] = (
                                motion[j].getOffset() == null ?
                                        (10000 / motion.length) : motion[j].getOffset()
                        );
                    }
                } else {
                    // The array from getData is stored as is, and its length is not checked
                    // against motion's.
                    times[i] = accOffset;
                }
            }
            // Defaults are 1000 for magnification and 2048 for acc accuracy when the oldest sample
            // lacks them.
            int magnification = sampleList.get(0).getData(DataType.DataKey.magnification) != null ? (
                    int) sampleList.get(0).getData(DataType.DataKey.magnification) : 1000;
            int acc_accuracy = sampleList.get(0).getData(DataType.DataKey.accAccuracy) != null ? (
                    int) sampleList.get(0).getData(DataType.DataKey.accAccuracy) : 2048;

            dataSet.magnification = magnification;
            dataSet.acc_accuracy = acc_accuracy;
            dataSet.hr = hr;
            dataSet.ecg = ecg;
            dataSet.times = times;
            dataSet.x = x;
            dataSet.y = y;
            dataSet.z = z;
            return dataSet;
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return null;
    }

    public int getListSize() {
        return sampleList.size();
    }

    /**
     * The live list is returned, so changes made through it skip the size cap.
     */
    public CopyOnWriteArrayList<SampleData> getSampleDataList() {
        return sampleList;
    }

    @Override
    public SampleDataCache clone() {
        SampleDataCache clone = new SampleDataCache();
        clone.sampleList = (CopyOnWriteArrayList<SampleData>) sampleList.clone();
        return clone;
    }

}
