/*
 * Buffers at most three incoming samples and, on each handle call, returns and reports through
 * onDataPop the sample one step behind the newest. Neighbours count as continuous only when their
 * time gap is strictly between 500 and 2000 ms. A break is reported to the listener, and the
 * window is cut back to the newest sample. When a full window's last gap is continuous, the three
 * ecg arrays are filtered as one series and the middle sample gets its slice as denoiseEcg.
 */
package com.brirotro.sdk.open;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.baseline.BaselineFilter;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class BaseLineRemover {

    public static final String TAG = "BaseLineRemover";

    public Listener listener;
    /**
     * Oldest first; destroy empties it, so the next sample is handled as the first of a run.
     */
    public List<SampleData> samples;
    public Device device;

    public BaseLineRemover(Device device, Listener listener) {
        if (listener == null) {
            throw new RuntimeException("null listener !!");
        }
        this.device = device;
        this.listener = listener;
        samples = new ArrayList<>();
    }

    public void destroy() {
        samples.clear();
    }

    public int getListSize() {
        return samples.size();
    }

    public SampleData handle(SampleData sampleData) {
        SampleData pop = null;
        samples.add(sampleData);
        while (samples.size() > 3) {
            samples.remove(0);
        }
        // The first sample of a run yields nothing: pop stays null, yet onDataPop below still
        // fires with null.
        if (samples.size() == 1) {

        } else if (samples.size() == 2) {
            // The older sample is popped without filtering here; a continuous pair stays so the
            // next sample completes a full window.
            pop = samples.get(0);
            if (!isContinuous(samples.get(0), samples.get(1))) {
                listener.onDataDiscontinous(device, samples);
                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", not continuous data: times = " + formatTimes(samples) + ", flash = " + sampleData.isFlash());
                samples.remove(0);
            }
        } else if (samples.size() == 3) {
            // Only the newest gap is tested; the gap between the first two was checked when they
            // were the last pair.
            if (isContinuous(samples.get(1), samples.get(2))) {
                // Do filter to eliminate base line shift; the middle sample keeps its own slice
                int[] denoiseEcg = denoiseSamples(samples);
                // E.g. three 250-value arrays give 750 filtered values, and the middle slice is
                // indices 250 to 499.
                int start = ((int[]) samples.get(0).getData(DataType.DataKey.ecg)).length;
                int length = ((int[]) samples.get(1).getData(DataType.DataKey.ecg)).length;
                samples.get(1).putData(DataType.DataKey.denoiseEcg, ArrayUtils.subarray(denoiseEcg, start, start + length));
                pop = samples.get(1);
            } else {
                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", not continuous data: times = " + formatTimes(samples) + ", flash = " + sampleData.isFlash());
                listener.onDataDiscontinous(device, samples);
                // The middle sample is popped below, once, and carries no denoiseEcg.
                pop = samples.get(1);
                // Only the newest sample remains; it starts a new run and is popped at the next
                // call's two-sample step.
                samples.remove(0);
                samples.remove(0);
            }
        }
        if (listener != null) {
            listener.onDataPop(device, pop);
        }
        return pop;
    }

    public final String formatTimes(List<SampleData> samples) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for(int i = 0; i < samples.size(); i++) {
            SampleData sample = samples.get(i);
            Object time = sample.getData(DataType.DataKey.time);
            // A missing time prints as null, e.g. [1000, null, 3000].
            sb.append(""+String.valueOf(time));
            if (i != samples.size() - 1) {
                sb.append(", ");
            }

        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Joins the three samples' ecg arrays in order and filters them as one series; the result
     * covers all three, and handle keeps the middle one's slice. Needs at least three samples,
     * each with a non-null ecg int array.
     */
    public final int[] denoiseSamples(List<SampleData> samples) {
        double[] allEcg = new double[0];
        for (int i = 0; i < 3; i++) {
            SampleData sampleData = samples.get(i);
            int[] ecgData = (int[]) sampleData.getData(DataType.DataKey.ecg);
            double[] tempEcg = new double[ecgData.length];
            for (int j = 0; j < ecgData.length; j++) {
                tempEcg[j] = (double) ecgData[j];
            }

            allEcg = ArrayUtils.addAll(allEcg, tempEcg);
        }
        double[] filter = BaselineFilter.filter(allEcg);
        return toIntArray(filter);
    }

    public final int[] toIntArray(double[] ecg) {
        if (ecg == null) {
            return null;
        }

        int[] res = new int[ecg.length];
        for (int i = 0; i < ecg.length; i++) {
            // Rounds to two decimals, then truncates toward zero: 12.996 becomes 13, 12.994
            // becomes 12, and -3.7 becomes -3.
            res[i] = (int) (Math.round(ecg[i] * 100) / 100.0);
        }
        return res;
    }

    public final boolean isContinuous(SampleData preData, SampleData curData) {
        long preTime = preData.time;
        long curTime = curData.time;
        long gapMSec = curTime - preTime;
        // Both bounds are exclusive: a 1000 ms gap passes, while 500, 2000 or a negative gap
        // counts as a break.
        if (gapMSec < 2000 && gapMSec > 500) {
            return true;
        }
        return false;
    }

    /**
     * onDataPop is the only method implementers must supply.
     */
    public interface Listener {
        /**
         * not continuous data received
         */
        default void onDataDiscontinous(Device device, List<SampleData> samples) {
        }

        /**
         * could pop a sampleData each time a sampleData received
         */
        void onDataPop(Device device, SampleData sampleData);

        default void onError(Device device, int code, String msg) {

        }
    }
}
