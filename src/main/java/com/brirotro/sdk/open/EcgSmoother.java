/*
 * Converts a sample's integer ecg to millivolts by dividing by its magnification, runs it through
 * the library's ECG filter, and stores the result on the sample as smoothEcgInMillivolt. lastTime
 * carries over between calls, so interleaving two streams on one instance mixes their gaps.
 */
package com.brirotro.sdk.open;

import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.core.BrirotroLibrary;

/**
 * Do filter ecg data to make ecg wave smooth
 */
@Deprecated
public class EcgSmoother {

    /**
     * Time of the last smoothed sample; zero means none yet.
     */
    public long lastTime;

    public SampleData smooth(SampleData sampleData) {

        long curTime = (long) sampleData.getData(DataType.DataKey.time);
        int mag = (int) sampleData.getData(DataType.DataKey.magnification);
        int[] ecg = (int[]) sampleData.getData(DataType.DataKey.ecg);
        float[] smoothEcg = smooth(curTime, ecg, mag);
        sampleData.putData(DataType.DataKey.smoothEcgInMillivolt, smoothEcg);
        return sampleData;
    }

    public float[] smooth(long curTime, float[] ecg) {
        boolean hasZeroBefore = false;
        if (lastTime > 0) {
            long interval = curTime - lastTime;
            // The first call, or a gap strictly between 500 and 2000 ms, gives true; e.g. a 2500
            // ms gap gives false.
            if (500 < interval && interval < 2000) {
                hasZeroBefore = true;
            }
        } else {
            hasZeroBefore = true;
        }
        lastTime = curTime;
        return BrirotroLibrary.filterEcg(ecg, hasZeroBefore);
    }

    public float[] smooth(long curTime, int[] ecg, int magnification) {
        float[] millVoltEcg = new float[ecg.length];
        for (int i = 0; i < ecg.length; i++) {
            // E.g. 1500 at magnification 1000 gives 1.5.
            millVoltEcg[i] = ecg[i] / (magnification * 1.0f);
        }
        return smooth(curTime, millVoltEcg);
    }
}
