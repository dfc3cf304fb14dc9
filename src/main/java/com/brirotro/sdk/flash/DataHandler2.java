/*
 * Splits incoming samples between two delegate handlers, one for flash (stored) data and one for
 * real-time data, and forwards every lifecycle call to both. The constructor starts a
 * HandlerThread, and its Handler drives one DataReceivePoster shared by both delegates.
 * enqueueSamples drops samples with no time or flash flag and samples marked fwError, fills in acc
 * frequency, battery and stream mode, then routes each by isFlash. A separate event-bus path sends
 * posted SampleDataEvents through each delegate's processData and logs the results.
 */
package com.brirotro.sdk.flash;

import android.os.Handler;
import android.os.HandlerThread;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.poster.DataReceivePoster;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataHandler2 extends DataHandler {
    public static final String TAG = "DataHandler";

    public Device device;
    public EcgDeviceMaster deviceMaster;
    public DataReceivePoster dataDispatcher;

    /**
     * The flag is volatile because init writes it without holding the lock that enqueueSamples and
     * destroy hold.
     */
    public volatile boolean connected = true;

    public HandlerThread postThread;
    public Handler postHandler;

    public DataHandler flashHandler;
    public DataHandler sampleHandler;

    /**
     * The thread must be started before getLooper is called, and the dispatcher is fully
     * configured before both delegates receive it. Event-bus registration comes last, after every
     * field used by onSampleDataList is set.
     */
    public DataHandler2(EcgDeviceMaster deviceMaster, Device device, DataReceiveListener listener) {
        this.device = device;
        this.deviceMaster = deviceMaster;
        postThread = new HandlerThread("DataPostHandler");
        postThread.start();
        postHandler = new Handler(postThread.getLooper());
        dataDispatcher = new DataReceivePoster();
        dataDispatcher.registerCallback(listener);
        dataDispatcher.setHandler(postHandler);
        dataDispatcher.setSync(true);
        flashHandler = new FlashDataHandler(deviceMaster, device, dataDispatcher);
        sampleHandler = new RtsDataHandler(deviceMaster, device, dataDispatcher);

        EventBusHelper.register(this);
    }

    @Override
    public void setMultiple(int multiple) {
        sampleHandler.setMultiple(multiple);
        flashHandler.setMultiple(multiple);
    }

    @Override
    public void init(Device device, boolean isUseAlgorithm) {
        sampleHandler.init(device, isUseAlgorithm);
        flashHandler.init(device, isUseAlgorithm);
        connected = true;
    }

    @Override
    public void setProfile(Profile profile) {
        sampleHandler.setProfile(profile);
        flashHandler.setProfile(profile);
    }

    @Override
    public void setUseAlgorithm(boolean isAuthorized) {
        sampleHandler.setUseAlgorithm(isAuthorized);
        flashHandler.setUseAlgorithm(isAuthorized);
    }

    /**
     * Returns false only when disconnected and true for a null or empty array. Otherwise it
     * returns the AND of the delegate results, treating a delegate with no samples as true.
     */
    @Override
    public synchronized boolean enqueueSamples(SampleData... samples) {
        if (!connected) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", device disconnected");
            return false;
        }
        if (samples == null || samples.length == 0) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", empty data array");
            return true;
        }

        List<SampleData> flashSampleDataList = new ArrayList<>();
        List<SampleData> realTimeSampleDataList = new ArrayList<>();
        for (SampleData sample : samples) {
            //Skip bad data.
            if (sample.getTime() == null || sample.isFlash() == null) {
                continue;
            }

            Boolean fwError = (Boolean) sample.getData(DataType.DataKey.fwError);
            if (fwError != null && fwError) {
                LogUtils.w(LogCommon.getPrefix(device) + ", error fw data: " + GSON.toJson(sample));
                continue;
            }
            // Fields are filled before routing so that both delegates see the stamped battery, acc
            // frequency and stream mode.
            fillSampleFields(sample);

            if (sample.isFlash()) {
                flashSampleDataList.add(sample);
            } else {
                realTimeSampleDataList.add(sample);
                // Only real-time samples advance the device's last sample time; flash samples
                // never move it.
                updateLastSampleTime(sample);
            }
            LogUtils.i(false, LogCommon.getPrefix(device, this) + ", onComplete: " + sample.getTime() + ", " + sample.isFlash() + ", dataMode = " + sample.getData(DataType.DataKey.dataStreamMode) + ", leadOn = " + sample.isLeadOn());
        }
        boolean result = true;
        if (!flashSampleDataList.isEmpty()) {
            SampleData[] sampleDatas = new SampleData[flashSampleDataList.size()];
            flashSampleDataList.toArray(sampleDatas);
            result = flashHandler.enqueueSamples(sampleDatas);
        }
        if (!realTimeSampleDataList.isEmpty()) {
            SampleData[] sampleDatas = new SampleData[realTimeSampleDataList.size()];
            realTimeSampleDataList.toArray(sampleDatas);
            // The compound &= still calls the real-time handler when the flash handler has already
            // returned false. If flash returns false and real-time returns true, the result is
            // false.
            result &= sampleHandler.enqueueSamples(sampleDatas);
        }
        return result;
    }

    @Override
    public synchronized void destroy() {
        connected = false;
        sampleHandler.destroy();
        flashHandler.destroy();
        postThread.quitSafely();
        EventBusHelper.unregister(this);
    }

    @Override
    public long getLastInputTime() {
        // Always returns -1; neither delegate's input time is consulted.
        return -1l;
    }

    @Override
    public void start() {
        sampleHandler.start();
        flashHandler.start();
    }

    @Override
    public void stop() {
        sampleHandler.stop();
        flashHandler.stop();
    }

    /**
     * When the sample has no accFrequency, the device's configured rate is used. A stored value
     * that differs from the ACC array length is replaced by that length, except that 250 is kept.
     * For example, stored 100 with 50 ACC values becomes 50, and stored 250 with 200 ACC values
     * stays 250.
     */
    public final void fillSampleFields(SampleData sampleData) {
        if (sampleData.getACC() != null) {
            int accNum = sampleData.getACC().length;
            Integer accFrequency = (Integer) sampleData.getData(DataType.DataKey.accFrequency);
            if (accFrequency == null) {
                accFrequency = DeviceInfoUtils.getAccSamplingFrequency(deviceMaster.getDevice());
                sampleData.putData(DataType.DataKey.accFrequency, DeviceInfoUtils.getAccSamplingFrequency(deviceMaster.getDevice()));
            } else if (accFrequency != accNum) {
                if (accFrequency == 250) {
                    accFrequency = 250;
                } else {
                    accFrequency = accNum;
                }
            }
            sampleData.putData(DataType.DataKey.accFrequency, accFrequency);
        }

        if (sampleData.isFlash()) {
            // A flash sample with a nonzero raw battery reading is converted to a percentage as if
            // the device were not charging.
            if (sampleData.getData(DataType.DataKey.battery) != null && (int) sampleData.getData(DataType.DataKey.battery) != 0) {
                int dataPower = (int) sampleData.getData(DataType.DataKey.battery);
                int power = BrirotroLibrary.calculatePercentage(dataPower, BatteryInfo.ChargeStatus.NOT_INCHARGING, deviceMaster.getDevice().getProductType());
                sampleData.putData(DataType.DataKey.battery, power);
            } else {
                // Flash data from the last 30 minutes takes the current battery level
                if (System.currentTimeMillis() <= (long) sampleData.getData(DataType.DataKey.time) + 30 * 60 * 1000) {
                    // With no battery info in the device map, the percent falls back to -1.
                    BatteryInfo batteryInfo = (BatteryInfo) deviceMaster.newDataMap().get("batteryInfo");
                    int batteryPercent = batteryInfo != null ? batteryInfo.getPercent() : -1;
                    sampleData.putData(DataType.DataKey.battery, batteryPercent);
                } else {
                    // Flash samples older than 30 minutes with no battery reading get -1.
                    sampleData.putData(DataType.DataKey.battery, -1);
                }
            }
        } else {
            // A real-time sample keeps whatever battery value it already has when the device map
            // has no batteryInfo.
            if (deviceMaster.newDataMap() != null && deviceMaster.newDataMap().get("batteryInfo") != null) {
                BatteryInfo batteryInfo = (BatteryInfo) deviceMaster.newDataMap().get("batteryInfo");
                int batteryPercent = batteryInfo.getPercent();
                sampleData.putData(DataType.DataKey.battery, batteryPercent);
            }
        }

        // The stream mode is only stamped when the device has a data stream config.
        if (deviceMaster.getDataStreamConfig() != null) {
            sampleData.putData(DataType.DataKey.dataStreamMode, deviceMaster.getDataStreamMode());
        }
    }

    public final void updateLastSampleTime(SampleData sample) {
        Long time = sample.getTime();
        // Keeps the maximum seen: with a last time of 1000, a sample at 900 leaves it unchanged.
        // The time is non-null here because enqueueSamples filters out samples without a time.
        if (time > deviceMaster.getLastSampleTime()) {
            deviceMaster.setLastSampleTime(time);
        }
    }

    /**
     * Arrays.asList wraps the array without copying, so later changes to the array show up in the
     * event. Every subscriber on the default bus receives the event.
     */
    public static void postSampleData(SampleData... sampleDataList) {
        SampleDataEvent event = new SampleDataEvent();
        event.samples = Arrays.asList(sampleDataList);
        EventBusHelper.getDefault().post(event);
    }

    @Subscribe
    public void onSampleDataList(SampleDataEvent event) {
        List<SampleData> processedList = new ArrayList<>();
        for (int i = 0; i < event.samples.size(); i++) {
            SampleData sample = event.samples.get(i);
            if (sample.isFlash()) {
                processedList.add(flashHandler.processData(sample));
            } else {
                processedList.add(sampleHandler.processData(sample));
            }
        }

        for (SampleData sampleData : processedList) {
            if (sampleData == null) {
                continue;
            }
            LogUtils.d(TAG, sampleData.toFileString());
            LogUtils.v(DataType.DataKey.denoiseEcg, GSON.toJson(sampleData.getData(DataType.DataKey.denoiseEcg)));
        }
    }

    /**
     * Carries a batch of samples between postSampleData and onSampleDataList.
     */
    public static class SampleDataEvent {
        public List<SampleData> samples;
    }
}
