/*
 * Keeps a sliding window of the three newest samples and, once three are held, asks
 * BrirotroLibrary.detectActivity whether they show activity. Before the call each sample's
 * accelerometer axes are cut to at most five points and its ECG to 128 points, and the pieces are
 * concatenated in window order. The window is a copy-on-write list, so the loop over it walks a
 * stable snapshot; clear empties it.
 */
package com.brirotro.sdk.data.stream.activity;

import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class ActivityHandler {

    private final List<SampleData> activityList = new CopyOnWriteArrayList<>();

    // Down grading the Sample Frequency:
    private float[] downgradeSF(float[] input) {
        // Takes up to five evenly spaced points from index 0, e.g. 25 values give interval 5 and
        // indices 0, 5, 10, 15, 20. Input must be non-empty, since zero length makes the divisor
        // zero.
        int newSF = Math.min(5, input.length);
        int interval = input.length / newSF;

        float[] output = new float[newSF];

        for (int i = 0; i < newSF; i++)
            output[i] = input[i * interval];

        return output;
    }

    public void clear() {
        this.activityList.clear();
    }

    /**
     * Returns false for null input and until three samples are held; after that every call
     * evaluates the newest three.
     */
    public boolean detectActivity(SampleData data) {
        if (data == null) {
            return false;
        }
        // Add the sample
        this.activityList.add(data);

        // Need at least 3 samples
        if (this.activityList.size() >= 3) {

            // Remove excess samples (includes current sample, up to last 3)
            while (this.activityList.size() > 3)
                this.activityList.remove(0);

            // Get the Data
            float[] acc_x = {};
            float[] acc_y = {};
            float[] acc_z = {};
            short[] ecg = {};

            // Accelerometer resolution
            int accuracy = (int) data.getData(DataType.DataKey.accAccuracy);

            for (SampleData samp : this.activityList) {

                // Accelerometer Data
                Motion[] accData = (Motion[]) samp.getData(DataType.DataKey.acc);

                // ECG Data
                int[] ecgData = (int[]) samp.getData(DataType.DataKey.ecg);

                float[] floatX = new float[accData.length];
                float[] floatY = new float[accData.length];
                float[] floatZ = new float[accData.length];

                // Loop and Convert to Float
                for (int i = 0; i < accData.length; i++) {
                    // Accelerometer Data
                    floatX[i] = (float) accData[i].getX() / accuracy;
                    floatY[i] = (float) accData[i].getY() / accuracy;
                    floatZ[i] = (float) accData[i].getZ() / accuracy;
                }

                // Add to the total
                acc_x = ArrayUtils.addAll(acc_x, this.downgradeSF(floatX));
                acc_y = ArrayUtils.addAll(acc_y, this.downgradeSF(floatY));
                acc_z = ArrayUtils.addAll(acc_z, this.downgradeSF(floatZ));

                // Down sample the ECG to 128
                int interval = ecgData.length / 128;
                short[] downECG = new short[128];

                // Loop through
                for (int i = 0; i < 128; i++) {

                    // Cast
                    downECG[i] = (short) ecgData[i * interval];
                }

                // Add to the data
                ecg = ArrayUtils.addAll(ecg, downECG);
            }

            // Detect Activity
            return BrirotroLibrary.detectActivity(acc_x, acc_y, acc_z, ecg);
        }

        return false;
    }
}
