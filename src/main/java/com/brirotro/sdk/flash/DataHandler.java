package com.brirotro.sdk.flash;

import com.brirotro.sdk.base.DefaultVitalBleManager;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.interceptor.SampleWrapper;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.open.queue.IQueue;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.LogCommon;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Base of the sample handlers: samples are enqueued, worked off by start's worker and run through
 * the handler's chain when the algorithm is in use.
 */
public abstract class DataHandler {

    /**
     * Volatile, because it may be set on one thread and read by the queue worker.
     */
    public volatile boolean useAlgorithm = true;

    public abstract void init(Device device, boolean baselineOpen);

    public abstract void setProfile(Profile profile);

    public abstract void setMultiple(int multiple);

    public abstract boolean enqueueSamples(SampleData... samples);

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public SampleData processData(SampleData data) {
        return data;
    }

    public long getLastInputTime() {
        return -1L;
    }

    public void setUseAlgorithm(boolean useAlgorithm) {
        this.useAlgorithm = useAlgorithm;
    }

    public boolean isUseAlgorithm() {
        return useAlgorithm;
    }

    /**
     * A sample that left the chain, as the event the calibration helpers subscribe to.
     */
    public void post(Device device, SampleData sample) {
        SampleWrapper wrapper = new SampleWrapper();
        wrapper.sample = sample;
        EventBusHelper.getDefault().post(wrapper);
    }

    /**
     * One queue directory per device, named after its id without colons.
     */
    public static String getQueuePath(Device device) {
        // Colons are removed so the id makes a valid directory name; "AA:BB" becomes "AABB".
        File dir = new File(DefaultVitalBleManager.mContext.getFilesDir(), "queue/" + device.getId().replace(":", ""));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Adds the samples to the queue and takes out every full group of multiple samples; an empty
     * array means the group is not full yet, null that the queue failed.
     */
    public static SampleData[] combineMultiple(Device device, int multiple, IQueue<SampleData> queue, SampleData... samples) {
        // A multiple of 0 or less counts as 1, so each sample forms its own group.
        int groupSize = Math.max(multiple, 1);
        try {
            queue.add(samples);
            // Rounded down to whole groups: with 10 queued and a multiple of 4, 8 are taken out
            // and 2 wait for the next call.
            long count = queue.size() / groupSize * groupSize;
            if (count == 0) {
                return new SampleData[0];
            }
            return queue.remove(count, true).toArray(new SampleData[0]);
        } catch (IOException e) {
            LogUtils.e(LogCommon.getPrefix(device) + ", e = " + e);
            return null;
        }
    }

    public static boolean isEarlierTime(int multiple, long preTime, long time) {
        // Equal times count as earlier too, so a repeated timestamp is handled like an older one.
        return time <= preTime;
    }

    public static String toLogString(List<SampleData> samples) {
        StringBuilder builder = new StringBuilder("times = [");
        for (int i = 0; i < samples.size(); i++) {
            // Only the times are logged, for example "times = [1, 2, 3]".
            builder.append(i == 0 ? "" : ", ").append(samples.get(i).getTime());
        }
        return builder.append("]").toString();
    }

    public static VitalData[] toVitalData(List<SampleData> samples) {
        VitalData[] vitalData = new VitalData[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            vitalData[i] = new VitalData(samples.get(i));
        }
        return vitalData;
    }
}
