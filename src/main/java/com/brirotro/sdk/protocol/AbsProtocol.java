/*
 * Assembles multi-frame device messages for one device and turns each complete message into a
 * SampleData that is passed to the caller's parser callback. Frames enter through receiveFrame or
 * handleFrame. A frame whose second byte is zero resets the collected frames and meta, marks
 * parsing unfinished and arms a 3000 ms timeout on the AckHandler. Each frame is then stored and
 * handed to the subclass through onFrameAdded. When the subclass's isTailFrame matches, the frames
 * are checked for an unbroken sequence and the CRC is checked; the result is then built and
 * delivered through onHandle, which also schedules a positive or error acknowledgement, while
 * sequence failures, CRC rejections, timeouts and exceptions all route through onError, which
 * schedules an error acknowledgement.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class AbsProtocol extends ProtocolBase implements ProtocolInfo, ProtocolParser.Callback {
    public static final String TAG = "AbsProtocol";
    /**
     * Appended to the device id to form the persistent key written by setParseFinished and read by
     * isParseFinished.
     */
    public static final String FINISH_KEY_SUFFIX = "make_key_parse_finish_suffix";
    /**
     * Static, so every protocol instance uses the same limit; with 3, three failing messages in a
     * row are rejected and the fourth is delivered with crc false.
     */
    public static int MAX_CRC_RETRY = 3;
    public Device device;
    public ProtocolParser.Callback callback;
    /**
     * Frames of the message being assembled; cleared by reset when a first frame arrives and
     * sorted in place by checkFrameSequence.
     */
    public List<byte[]> frames;
    public AckHandler ackHandler;
    public DeviceConnection deviceStatus;
    /**
     * Consecutive CRC failures for this protocol instance; set back to 0 whenever a message is
     * delivered.
     */
    public int crcErrorCount = 0;

    /**
     * The callback must not be null; ProtocolManager passes the same AckHandler to every protocol
     * of a device, so timeouts and acks posted here share one queue with the other protocols.
     */
    public AbsProtocol(Device device, AckHandler ackHandler, ProtocolParser.Callback callback) {
        this.device = device;
        this.callback = Objects.requireNonNull(callback);
        this.frames = new ArrayList<>();
        this.ackHandler = ackHandler;
        deviceStatus = DeviceHub.getInstance().getOrCreateHandler(device);
    }

    /**
     * Reads the sequence number at index 1 as unsigned, so the frame must hold at least two bytes;
     * a sequence number of 0 marks the start of a message.
     */
    public boolean isFirstFrame(byte[] bytes) {
        return (bytes[1] & 0xFF) == 0;
    }

    /**
     * Set when a first frame arrives; used only to log how long a message took to assemble.
     */
    public long lastFrameTime;

    /**
     * Passes when no firmware CRC was collected; otherwise compares the firmware value decoded
     * from crc16FwKey with the value decoded from crc16BytesKey, which the log labels as the
     * SDK's. Both decodes must yield an Integer.
     */
    public boolean checkCrc() {
        byte[] crcBytes = getMeta(ExtraDataKey.crc16FwKey);
        if (crcBytes == null) return true;
        int crcFM = (Integer) decodeValue(ExtraDataKey.crc16FwKey, crcBytes);
        crcBytes = getMeta(ExtraDataKey.crc16BytesKey);
        int source = (Integer) decodeValue(ExtraDataKey.crc16BytesKey, crcBytes);
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", crc16_sdk = " + source + ", hexString = 0x" + Integer.toHexString(source).toUpperCase()
                + ", crc16_fw = 0x" + Integer.toHexString(crcFM).toUpperCase() + ", success = " + (crcFM == source));
        return crcFM == source;
    }

    public void cancelAck() {
        ackHandler.cancelPendingAcks();
    }

    /**
     * Sorts frames by unsigned sequence number, then requires the lowest to be a first frame, the
     * highest a tail frame, and each step to be exactly one. Example: numbers 0, 1, 3 fail at 3
     * because 1 + 1 is 2; a duplicate 2 after 2 fails too. The list must not be empty.
     */
    public boolean checkFrameSequence() {
        Collections.sort(frames, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] o1, byte[] o2) {
                return (o1[1] & 0xFF) - (o2[1] & 0xFF);
            }
        });
        if (!isFirstFrame(frames.get(0))) {
            LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", error first frame: " + ByteUtils.byteToString(frames.get(0)));
            return false;
        }
        if (!isTailFrame(frames.get(frames.size() - 1))) {
            LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", error tail frame: " + ByteUtils.byteToString(frames.get(frames.size() - 1)));
            return false;
        }
        int preSN = (frames.get(0)[1] & 0xFF);
        for (int i = 1; i < frames.size(); i++) {
            int currentSN = (frames.get(i)[1] & 0xFF);
            if (currentSN != preSN + 1) {
                LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", error frame SN: pre = " + preSN + ", current = " + currentSN);
                return false;
            }
            preSN = currentSN;
        }
        return true;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The handler DeviceHub holds for this device must be an EcgDeviceMaster, or the cast throws.
     */
    public EcgDeviceMaster getStatusInfo() {
        return (EcgDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    /**
     * Cancels the pending receive timeout before scheduling the error ack, so the timeout cannot
     * report the same message a second time.
     */
    @Override
    public void onError(int code, String message) {
        ackHandler.removeCallback(timeoutTask);
        ackHandler.scheduleErrorAck();
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    /**
     * A start reported by the parser begins a new receive with the 3000 ms timeout armed.
     */
    @Override
    public void onStart() {
        startReceive(true);
    }

    /**
     * The callback's verdict becomes the persisted parse-finished flag and chooses between a
     * positive ack and an error ack; the receive timeout is cancelled in both cases.
     */
    @Override
    public boolean onHandle(SampleData... data) {
        boolean onHandle = callback.onHandle(data);
        LogUtils.w(TAG, "callback.onHandle: return = " + onHandle);
        setParseFinished(device, onHandle);
        ackHandler.removeCallback(timeoutTask);
        if (onHandle) {
            ackHandler.scheduleAck();
        } else {
            ackHandler.scheduleErrorAck();
        }
        return onHandle;
    }

    /**
     * Drops both the meta collected in ProtocolBase and the stored frames, so each first frame
     * starts a message from empty.
     */
    public void reset() {
        clearMeta();
        frames.clear();
    }

    /**
     * parseData must hold a Long under the time key, because isFlashTimeValid unboxes it and a
     * missing value throws. Other parsed values are copied as found, possibly null; frequencies,
     * accuracy, versions and extras come from the device or its patch status, and receiveTime is
     * the local clock at build time.
     */
    public SampleData buildSampleData(Device device, Map<String, Object> parseData) {
        SampleData sample = new SampleData();
        sample.deviceID = (device.getId());
        sample.deviceSN = device.getSn();
        sample.deviceName = (device.getName());
        sample.deviceModel = (device.getModel());
        sample.putData(DataType.DataKey.time, parseData.get(DataType.DataKey.time));
        sample.setTime((Long) parseData.get(DataType.DataKey.time));
        sample.putData(DataType.DataKey.crc, parseData.get(DataType.DataKey.crc));
        sample.putData(DataType.DataKey.leadOn, parseData.get(DataType.DataKey.leadOn));
        sample.putData(DataType.DataKey.activity, parseData.get(DataType.DataKey.activity));
        sample.putData(DataType.DataKey.hr, parseData.get(DataType.DataKey.hr));
        sample.putData(DataType.DataKey.rri, parseData.get(DataType.DataKey.rri));
        sample.putData(DataType.DataKey.rwl, parseData.get(DataType.DataKey.rwl));
        sample.putData(DataType.DataKey.acc, parseData.get(DataType.DataKey.acc));
        sample.putData(DataType.DataKey.ecg, parseData.get(DataType.DataKey.ecg));
        sample.putData(DataType.DataKey.rmssd, parseData.get(DataType.DataKey.rmssd));
        // The temperature entry is filled from the accTemperature value.
        sample.putData(DataType.DataKey.temperature, parseData.get(DataType.DataKey.accTemperature));
        sample.putData(DataType.DataKey.accActivity, parseData.get(DataType.DataKey.accActivity));
        sample.putData(DataType.DataKey.accStepOffset, parseData.get(DataType.DataKey.accStepOffset));
        sample.putData(DataType.DataKey.accStepTotal, parseData.get(DataType.DataKey.accStepTotal));
        sample.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
        sample.putData(DataType.DataKey.ecgFrequency, getEcgSampleFrequency(device));
        sample.putData(DataType.DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
        sample.putData(DataType.DataKey.accFrequency, parseData.get(DataType.DataKey.accFrequency));
        sample.putData(DataType.DataKey.protocol, getProtocolName());
        sample.putData(DataType.DataKey.hwVer, DeviceInfoUtils.getHwVersion(device));
        sample.putData(DataType.DataKey.fwVer, DeviceInfoUtils.getFwVersion(device));
        sample.putData(DataType.DataKey.fwError, parseData.get(DataType.DataKey.fwError));
        sample.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(device.getExtras()));
        sample.putData(DataType.DataKey.flash, isFlashTimeValid((Long) parseData.get(DataType.DataKey.time)));
        sample.putData(DataType.DataKey.rssi, device.getRssi());
        sample.putData(DataType.DataKey.receiveTime, System.currentTimeMillis());
        sample.putData(DataType.DataKey.battery, parseData.get(DataType.DataKey.battery));
        return sample;
    }

    /**
     * Prefers the frequency in the stored patch status and falls back to the device info only when
     * no status exists yet.
     */
    public final Object getAccSampleFrequency(Device device) {
        PatchStatusInfo statusInfo = getStatusInfo().getPatchStatus();
        if (statusInfo == null) {
            return DeviceInfoUtils.getAccSamplingFrequency(device);
        } else {
            return statusInfo.accSampleFrequency;
        }
    }

    /**
     * Appends each array in metaDataMap to the one under the same key in preMetaDataMap, in place.
     * Example: {a: [1, 2]} merged with {a: [3], b: [4]} gives {a: [1, 2, 3], b: [4]};
     * ArrayUtils.addAll copies the second array when the first is null.
     */
    public void mergeMetaData(Map<String, byte[]> preMetaDataMap, Map<String, byte[]> metaDataMap) {
        Set<Map.Entry<String, byte[]>> entries = metaDataMap.entrySet();
        Iterator<Map.Entry<String, byte[]>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, byte[]> next = iterator.next();
            byte[] one = preMetaDataMap.get(next.getKey());
            byte[] two = next.getValue();
            byte[] dest = ArrayUtils.addAll(one, two);
            preMetaDataMap.put(next.getKey(), dest);
        }
    }

    /**
     * A first frame resets the state before it is stored, so a restarted message never mixes with
     * older frames. Exceptions while storing are only logged and the tail check still runs;
     * exceptions after it become error 4002, as do sequence and CRC failures.
     */
    public void handleFrame(byte[] frame, boolean needTimeoutCheck) {
        try {
            if (isFirstFrame(frame)) {
                lastFrameTime = System.currentTimeMillis();
                reset();
                startReceive(needTimeoutCheck);
            }
            frames.add(frame);
            onFrameAdded(frame);
        } catch (Throwable throwable) {
            LogUtils.e(LogCommon.getPrefix(device) + ", add frame exception, stack = " + LogUtils.getStackTraceString(throwable));
        }
        try {
            if (isTailFrame(frame)) {
                if (!checkFrameSequence()) {
                    onError(4002, "serialNumberCheck check failed!" + GSON.toJson(frames));
                    return;
                }
                // The hooks run around the CRC check so subclasses can prepare and finish meta
                // before the result is built.
                onBeforeParse();
                boolean crc = checkCrc();
                boolean ignoreCrcCheckError = shouldIgnoreCrcError(crc);
                // a failed CRC is reported up to MAX_CRC_RETRY times, after that the data is delivered anyway
                if (!ignoreCrcCheckError && crcErrorCount < MAX_CRC_RETRY) {
                    crcErrorCount++;
                    onError(4002, "crc check failed");
                    return;
                }
                // Any delivered message, whether its CRC passed or the retries ran out, restarts
                // the failure count.
                crcErrorCount = 0;
                onAfterParse();
                finishCollect(crc, metaDataMap);
                long currentTimeMillis = System.currentTimeMillis();
                LogUtils.d(LogCommon.getPrefix(device) + ", onFinishCollect total time = " + (currentTimeMillis - lastFrameTime));
            }
        } catch (Throwable throwable) {
            LogUtils.e(LogCommon.getPrefix(device) + ", parser exception, frame = " + ByteUtils.byteToString(frame));
            LogUtils.e(LogCommon.getPrefix(device) + ", parser exception, stack = " + LogUtils.getStackTraceString(throwable));
            onError(4002, "exception: " + throwable.getMessage());
        }
    }

    /**
     * A negative time means the time field could not be parsed; otherwise the result is true only
     * when the sample time is earlier than the timestamp held by the device status.
     */
    public boolean isFlashTimeValid(Long time) {
        if (time < 0) {
            LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", parse time error or there is no time field");
            return false;
        }
        long timestamp = deviceStatus.getTimestamp();
        return time < timestamp;
    }

    /**
     * Posted by startReceive and fired when no tail frame arrives within 3000 ms; it reports error
     * 4029 through onError, which also schedules an error ack.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ackHandler.removeCallback(timeoutTask);
            onError(4029, "data receive timeout");
            LogUtils.w(TAG, LogCommon.getPrefix(device) + ", parse data on time out!");
        }
    };

    /**
     * Persisted in MMKV under the device id plus FINISH_KEY_SUFFIX, so the flag outlives this
     * object.
     */
    public static final void setParseFinished(Device device, boolean finished) {
        VivaLINKMMKV.defaultMMKV().putBoolean(device.getId() + FINISH_KEY_SUFFIX, finished);
    }

    /**
     * Reads true when nothing has been stored for the device yet.
     */
    public static final boolean isParseFinished(Device device) {
        return VivaLINKMMKV.defaultMMKV().getBoolean(device.getId() + FINISH_KEY_SUFFIX, true);
    }

    // CRC errors are tolerated for firmware up to 2.2.0.0045 when the protocol supports legacy CRC
    public boolean shouldIgnoreCrcError(boolean crcResult) {
        // Also returns true for a passed CRC, so callers get true whenever the message may be
        // delivered. Example: a failed CRC with legacy support on firmware 2.2.0.0044 returns
        // true; on 2.2.0.0046 it returns false.
        if (!crcResult && supportsLegacyCrc() && VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "2.2.0.0045") <= 0) {
            return true;
        } else {
            return crcResult;
        }
    }

    public void onBeforeParse() {
    }

    /**
     * Subclasses return true to opt in to the legacy CRC tolerance in shouldIgnoreCrcError.
     */
    public boolean supportsLegacyCrc() {
        return false;
    }

    public void onAfterParse() {
    }

    /**
     * Called for every stored frame, first and tail included, so subclasses can collect meta as
     * frames arrive.
     */
    public abstract void onFrameAdded(byte[] frame);

    /**
     * Decides when a message is complete; it triggers the sequence and CRC checks and is also
     * required of the highest frame in checkFrameSequence.
     */
    public abstract boolean isTailFrame(byte[] frame);

    public final Object getEcgSampleFrequency(Device device) {
        PatchStatusInfo statusInfo = getStatusInfo().getPatchStatus();
        if (statusInfo == null) {
            return DeviceInfoUtils.getEcgSamplingFrequency(device);
        } else {
            return statusInfo.ecgSampleFrequency;
        }
    }

    /**
     * Marks parsing unfinished before notifying the callback. Posting the timeout through
     * postCallback also clears every pending message and callback on the ack handler, scheduled
     * acks included.
     */
    public void startReceive(boolean needTimeoutCheck) {
        setParseFinished(device, false);
        if (needTimeoutCheck) {
            ackHandler.postCallback(timeoutTask, 3000);
        }
        callback.onStart();
    }

    /**
     * The result built from the collected meta gets the crc flag added before it becomes a
     * SampleData handed to onHandle, which schedules the ack.
     */
    public void finishCollect(boolean crc, Map<String, byte[]> metaDataMap) {
        Map<String, Object> stringObjectMap = buildResult(crc, this.metaDataMap);
        stringObjectMap.put(DataType.DataKey.crc, crc);
        SampleData sampleData = buildSampleData(device, stringObjectMap);
        onHandle(sampleData);
    }

    /**
     * Entry point for incoming frames; a first frame received here always arms the receive
     * timeout.
     */
    public void receiveFrame(byte[] request) {
        handleFrame(request, true);
    }
}
