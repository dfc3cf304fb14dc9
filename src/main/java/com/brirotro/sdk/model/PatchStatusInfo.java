/*
 * Serializable snapshot of a patch's status: battery, work mode, whether it is sampling and
 * lead-on, ECG and ACC sampling frequencies, and nullable Boolean flags for data sending, flash
 * saving and channels, where null means the value is not known. Extra values go into a free-form
 * string-keyed map read back through an unchecked generic getter. toString builds its text from
 * small helpers that skip each null field, so only known values appear.
 */
package com.brirotro.sdk.model;

import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PatchStatusInfo implements Serializable {
    /**
     * Fixed so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 4509278838897589820L;

    public BatteryInfo batteryInfo;
    @Deprecated
    public SampleFrequency sampleFrequency;
    /**
     * Defaults of 128 Hz ECG and 5 Hz ACC hold until a setter replaces them.
     */
    public int ecgSampleFrequency = 128;
    public int accSampleFrequency = 5;
    public int samplingMultiple = 1;//倍数，比如25hz的eabpm，不经过倍增,倍数就是1
    //main API
    //工作模式
    public WorkMode mode;
    //收传输规则
    public Boolean uploading;
    //这里应该就是设备是否在采集数据
    public boolean sampling = false;
    //是否脱落
    public boolean leadOn = false;
    //确定要不要将重建后的数据实时传回来
    public Boolean RTSDataSend;
    //确定要不要将重建后的数据保存到flash
    public Boolean RTSDataSaveToFlash;
    //flash的状态
    public Boolean flashChannelEnable;

    public Boolean RTSChannelEnable;
    //ABPMDataTypeControl的状态，看里面决定要收哪个数据
    public ABPM_DataType_Control.DataType dataType;
    //ACC基线算法是否开启
    public Boolean baseLineAlgoOpen;

    public Map<String, Object> extras = new HashMap<>();

    public void putExtra(String key, Object value) {
        // Replaces any value already stored under the same key; null keys and values follow
        // HashMap rules.
        extras.put(key, value);
    }

    public <T> T getExtra(String key) {
        // The cast is unchecked, so the type is only checked where the caller assigns the result;
        // a wrong target type throws ClassCastException there, and a missing key returns null.
        return (T) (extras.get(key) == null ? null : extras.get(key));
    }

    public enum SampleFrequency {
        _250(0),
        _128(4);

        public int value;

        SampleFrequency(int value) {
            this.value = value;
        }

        /**
         * Maps a protocol code to a frequency: 0 gives _250 and 4 gives _128; any other code gives
         * null, unlike DeviceModel.valueOf(int), which falls back to Unknown.
         */
        public static SampleFrequency valueOf(int value) {
            for (SampleFrequency entry : SampleFrequency.values()) {
                if (entry.value == value) {
                    return entry;
                }
            }
            return null;
        }


        @Override
        public String toString() {
            // Gives display text, so _128 prints as "128Hz" rather than its constant name.
            switch (this) {
                case _128:
                    return "128Hz";
                case _250:
                    return "250Hz";
            }
            return "Unknown Hz";
        }
    }

    public static class FirmwareStatus {
        public int ackStatus;
        public int cpuStatus;

        public int flashStart;
        public int flashEnd;
        public int flashNum;

        public long timeStamp;
    }

    /**
     * Fields in an interface are implicitly public static final, so these are shared string
     * constants.
     */
    public interface Key {

        @Deprecated
        public String enable = "enable";

        public String accSamplingEnable = "accSamplingEnable";

        public String leadOffAccEnable = "leadOffAccEnable";

    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Deprecated
    public SampleFrequency getSampleFrequency() {
        return sampleFrequency;
    }

    @Deprecated
    public void setSampleFrequency(SampleFrequency sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }

    public WorkMode getMode() {
        return mode;
    }

    public void setMode(WorkMode mode) {
        this.mode = mode;
    }

    public Boolean getUploading() {
        return uploading;
    }

    public void setUploading(Boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * The primitive field is boxed on return, so this never returns null.
     */
    public Boolean isSampling() {
        return sampling;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException; the same
     * holds for setLeadOn.
     */
    public void setSampling(Boolean sampling) {
        this.sampling = sampling;
    }

    public Boolean isLeadOn() {
        return leadOn;
    }

    public void setLeadOn(Boolean leadOn) {
        this.leadOn = leadOn;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Replaces the map reference itself; the instance then shares the caller's map, and getExtras
     * likewise returns the live map, not a copy.
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }


    private String getBatteryInfoString() {
        // Each helper returns an empty string for a null field so toString omits it; the others
        // start with ", " to join after the battery part.
        return (batteryInfo == null ? "" : "batteryInfo=" + batteryInfo.toShortString());
    }

    private String getWorkModeString() {
        return (mode == null ? "" : ", mode=" + mode);
    }

    private String getUploadingString() {
        return (uploading == null ? "" : ", uploading=" + uploading);
    }


    private String getSamplingString() {
        // sampling and leadOn are primitives, so they are always printed.
        return ", sampling=" + sampling;
    }

    private String getLeadOnString() {
        return ", leadOn=" + leadOn;
    }

    private String getSampleFrequencyString() {
        return (sampleFrequency == null ? "" : ", sampleFrequency=" + (sampleFrequency.toString()));
    }

    private String getBaseLineAlgoOpenString() {
        return (baseLineAlgoOpen == null ? "" : ", baseLineAlgoOpen=" + baseLineAlgoOpen);
    }

    private String getRTSDataOpenString() {
        return (RTSDataSend ==  null ? "" : ", RTSDataOpen=" + RTSDataSend);
    }

    private String getRTSFlashSaveString() {
        return (RTSDataSaveToFlash ==  null ? "" : ", RTSFlashSave=" + RTSDataSaveToFlash);
    }

    public int getEcgSampleFrequency() {
        return ecgSampleFrequency;
    }

    public void setEcgSampleFrequency(int ecgSampleFrequency) {
        this.ecgSampleFrequency = ecgSampleFrequency;
    }

    public int getAccSampleFrequency() {
        return accSampleFrequency;
    }

    public void setAccSampleFrequency(int accSampleFrequency) {
        this.accSampleFrequency = accSampleFrequency;
    }


    public Boolean getBaseLineAlgoOpen() {
        return baseLineAlgoOpen;
    }

    public void setBaseLineAlgoOpen(Boolean baseLineAlgoOpen) {
        this.baseLineAlgoOpen = baseLineAlgoOpen;
    }

    public Boolean getRTSDataSend() {
        return RTSDataSend;
    }

    public void setRTSDataSend(Boolean RTSDataSend) {
        this.RTSDataSend = RTSDataSend;
    }

    public Boolean getRTSDataSaveToFlash() {
        return RTSDataSaveToFlash;
    }

    public void setRTSDataSaveToFlash(Boolean RTSDataSaveToFlash) {
        this.RTSDataSaveToFlash = RTSDataSaveToFlash;
    }

    @Override
    public String toString() {
        // ECG and ACC frequencies, samplingMultiple, dataType, the channel flags and extras are
        // not printed.
        return "PatchStatusInfo{" +
                getBatteryInfoString() +
                getWorkModeString() +
                getUploadingString() +
                getSamplingString() +
                getLeadOnString() +
                getSampleFrequencyString() +
                getBaseLineAlgoOpenString() +
                getRTSDataOpenString() +
                getRTSFlashSaveString() +
                '}';
    }

    public int getSamplingMultiple() {
        return samplingMultiple;
    }

    public void setSamplingMultiple(int samplingMultiple) {
        this.samplingMultiple = samplingMultiple;
    }
}
