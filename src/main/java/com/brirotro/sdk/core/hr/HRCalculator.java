/*
 * Turns per-second RR-interval samples into heart-rate results through one native instance
 * identified by instanceId. The instance is created in init() and freed in destroy(). Each
 * calculate call checks the new sample's timestamp against the last kept one and resets both the
 * Java history and the native instance's next-time state on a gap. It keeps at most the ten newest
 * samples and also resets when all ten sum to zero. Only the new sample's RRI array is handed to
 * the native calculation; the history is used only for these checks.
 */
package com.brirotro.sdk.core.hr;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.jni.NativeLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculate HR from RRI.
 */
public class HRCalculator {
    static {
        NativeLoader.load();
    }

    public static final String TAG = "HRCalculator";
    /**
     * -1 until init() runs and again after destroy(); whatever value it holds is what every native
     * call receives.
     */
    public long instanceId = -1;
    /**
     * A sliding window of at most ten samples, oldest first, owned by this object and not
     * synchronized.
     */
    public List<RriSample> rriHistory = new ArrayList<>();

    public void init() {
        instanceId = newInstance();
    }

    public HRResult calculate(long timestamp, int[] rri) {
        RriSample sample = new RriSample();
        sample.timestamp = timestamp;
        sample.rri = rri;

        //Has discontinuous?
        if (isDiscontinuous(sample)) {
            LogUtils.e(TAG, "instanceId(" + this.instanceId + ")" + ", discontinuous data: time = " + timestamp + ", preTime = " + this.getLastTime(), new Object[0]);
            this.rriHistory.clear();
            // Resets the native instance's timing state to match the emptied Java history.
            this.clear_inst_next_time(this.instanceId);
        }

        //Add new sample to RRI list
        this.rriHistory.add(sample);
        // Drops the oldest entries first, so after an add the window holds the ten newest samples.
        while (this.rriHistory.size() > 10) {
            this.rriHistory.remove(0);
        }

        //Full RRI list sums to 0
        if (hasZeroRriSum(this.rriHistory)) {
            LogUtils.w(TAG, "instanceId(" + this.instanceId + "), 10 seconds rri sum = 0, clear_inst_next_time", new Object[0]);
            this.rriHistory.clear();
            this.clear_inst_next_time(this.instanceId);
        }

        //Get HR by RRI
        HRResult hrResult = this.calculate_hr_from_rri(this.instanceId, rri);

        //Return result
        return hrResult;
    }

    public void clear() {
        this.rriHistory.clear();
        // Clears the native parameters as well, whereas the gap and zero-sum resets only clear the
        // next-time state.
        this.clear_inst_params(this.instanceId);
    }

    public HRResult getCurrentResult() {
        return getCurrentResult(this.instanceId);
    }

    public void releaseInstance() {
        this.releaseInstance(this.instanceId);
    }

    public long getInstanceId() {
        return this.instanceId;
    }

    public void destroy() {
        // clear() runs first because it still needs the live instanceId; the id becomes -1 only
        // after release.
        this.clear();
        this.releaseInstance(this.instanceId);
        this.instanceId = -1L;
    }

    /* JNI Functions */
    private native long newInstance();

    private native void releaseInstance(long instance_id);

    private native HRResult calculate_hr_from_rri(long instance_id, int[] rwl);

    private native void clear_inst_next_time(long instance_id);

    private native void clear_inst_params(long instance_id);

    private native HRResult getCurrentResult(long instance_id);

    /**
     * @return True means has discontinuous data
     */
    public final boolean isDiscontinuous(RriSample data) {
        // With history ending at 5000, a sample at 6000 gives 1000 and is continuous, while one at
        // 15000 gives 10000 and is not. With an empty history the gap equals the timestamp itself.
        long diffTime = data.timestamp - getLastTime();
        if (diffTime <= 0 || diffTime >= 10 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    public final long getLastTime() {
        long preTime = 0;
        int size = this.rriHistory.size();
        // Returns 0 for an empty history, which makes the first sample's gap its own timestamp.
        if (size > 0) {
            preTime = this.rriHistory.get(size - 1).timestamp;
        }
        return preTime;
    }

    /**
     * TRUE means the list holds at least 10 samples and their RRI sum is 0
     */
    public final boolean hasZeroRriSum(List<RriSample> data) {
        // Fewer than ten samples never counts, so a short all-zero history does not trigger a
        // reset.
        if (data.size() < 10) {
            return false;
        }

        int rriSum = sumRri(data);
        if (rriSum == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the sum of RRI list
     */
    public final int sumRri(List<RriSample> src) {
        int rriSum = 0;
        for (int i = 0; i < src.size(); i++) {
            if (src.get(i) != null) {
                // Adds only element 0 of each sample's RRI array, skipping null samples; every
                // non-null sample therefore needs at least one value. For example, ten samples
                // with rri[0] of 0 give a sum of 0.
                rriSum += src.get(i).rri[0];
            }
        }
        return rriSum;
    }

    public static class RriSample {
        public long timestamp;
        public int rri[];
    }

}
