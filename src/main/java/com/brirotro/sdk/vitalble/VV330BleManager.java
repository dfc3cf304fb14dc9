/*
 * Handles VV330 patch traffic. Lifecycle and settings calls go straight to a DataParser.
 * handleData picks a path by firmware: VV330_1 units below 2.1.0.0007 use handleLegacyData,
 * everything else uses dispatchData. Both paths send 0xFF 0xFE and 0x37 frames to
 * handleCommandResponse and data frames to the parser; handleCommandResponse gives 0xFF 0xFE
 * status codes to handlePatchStatus and the rest to the pending command. handlePatchStatus keeps
 * preFlashNum across status frames to report flash count changes, upload completion and a
 * FlashUploadFinishEvent.
 */
package com.brirotro.sdk.vitalble;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.flash.DataParser;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.TimeUtils;

/**
 * VV330 handler. Most settings pass straight to the DataParser. This class sorts incoming
 * packets into command replies, patch status frames and data frames.
 */
public class VV330BleManager implements VitalBleHandler, IdentityLogger {
    public static final String TAG = "VV330_VitalBleManager";

    public Device device;

    public EcgDeviceMaster deviceMaster;

    public DataReceiveListener listener;

    /**
     * Flash count from the previous 0x34 status frame; null until the first one, which is only
     * stored, and set to 0 by start.
     */
    public Integer preFlashNum = null;

    public DataParser dataParser;

    public VV330BleManager(EcgDeviceMaster deviceMaster, Device device, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
        this.deviceMaster = deviceMaster;
        this.dataParser = new DataParser(device, deviceMaster, listener);
    }

    @Override
    public void prepare() {
        dataParser.prepare();
    }

    @Override
    public void start() {
        // Resetting to 0 rather than null means the first status frame after start is compared
        // against 0, so a nonzero count is reported as a change straight away.
        this.preFlashNum = 0;
        dataParser.onReset();
        dataParser.startProcessing();
    }

    @Override
    public void handleRawData(byte[] value) {
        dataParser.onPayload(value);
    }

    @Override
    public BatteryInfo parseBattery(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
        return dataParser.onBatteryInfo(chargeState, voltageLevel, voltageByteArray);
    }

    @Override
    public void stop() {
        dataParser.release();
    }

    @Override
    public void setSampleMultiple(int multiple) {
        dataParser.setMultiple(multiple);
    }

    @Override
    public void setUseAlgorithm(boolean use) {
        dataParser.setUseAlgorithm(use);
    }

    @Override
    public void setProfile(Profile profile) {
        dataParser.setProfile(profile);
    }

    @Override
    public boolean isReady() {
        return dataParser.isReady();
    }

    @Override
    public void setBaseline(Device device, boolean baselineOpen) {
        dataParser.start(device, baselineOpen);
    }

    @Override
    public void setAutoAck(boolean autoAck) {
        dataParser.setAutoAck(autoAck);
    }

    @Override
    public void configurePackageLost(long errorCount, long gapTime, long delay) {
        dataParser.setErrorParams(errorCount, gapTime, delay);
    }

    @Override
    public void handleData(DeviceConnection connection, RealCommand realCommand, byte[] value) {
        if (value != null && value.length > 0) {
            if (DeviceInfoUtils.isVV330_1(device)) {
                String nordicVer = device.getFwVersion();
                // Only VV330_1 firmware that compares below "2.1.0.0007" takes the legacy path;
                // every other model always goes through dispatchData.
                if (VersionUtils.compareVersion(nordicVer, "2.1.0.0007") < 0) {
                    handleLegacyData(connection, realCommand, value);
                    return;
                }
            }
            dispatchData(connection, realCommand, value);
        } else {
            logW(TAG, LogCommon.getPrefix(device, this) + ", empty btValues ...");
        }
    }

    /**
     * 处理指令数据
     */
    public final void handleCommandResponse(RealCommand realCommand, byte[] btValues) {
        // Only 0xFF 0xFE frames with third byte 0x07, 0x0D, 0x33 or 0x34 count as patch status,
        // and they need a valid checksum. All other frames, including 0x37 status frames, go to
        // the pending command's parser with no checksum check.
        if ((btValues[0] & 0xFF) == 0xFF && (btValues[1] & 0xFF) == 0xFE && ((btValues[2] & 0xFF) == 0x07 || (btValues[2] & 0xFF) == 0x0D || (btValues[2] & 0xFF) == 0x33 || (btValues[2] & 0xFF) == 0x34)) {
            boolean isCRCCorrect = ByteConverter.verifyChecksum(btValues);
            if (!isCRCCorrect) {
                return;
            }
            handlePatchStatus(btValues);
        } else {
            if (realCommand != null) {
                realCommand.parseResponse(btValues);
            } else {
                logW(TAG, LogCommon.getPrefix(device, this) + ", command is null");
            }
        }
    }

    public void setPreFlashNum(int preFlashNum) {
        this.preFlashNum = preFlashNum;
    }

    /**
     * 数据分发
     */
    public final void dispatchData(DeviceConnection deviceConnection, RealCommand realCommand, byte[] btValues) {
        // The header checks run before canHandleFrame, so a frame starting 0xFF 0xFE, or 0x37
        // followed by 0x00–0x03, is always treated as a reply and never reaches the parser.
        if (isStandardFrame(btValues)) {
            handleCommandResponse(realCommand, btValues);
            return;
        }

        if (isStatusFrame(btValues)) {
            handleCommandResponse(realCommand, btValues);
            return;
        }

        if (dataParser.canHandleFrame(btValues)) {
            dataParser.receiveData(btValues);
            return;
        }

        logW(TAG, LogCommon.getPrefix(device, this) + ", confuse data: " + ByteUtils.byteToString(btValues));
    }

    /**
     * 处理贴片状态相关数据
     */
    public final void handlePatchStatus(byte[] btValues) {

        // While deviceMaster reports no connection, every status frame is dropped, including lead
        // changes and flash counts, and preFlashNum stays unchanged.
        if (!deviceMaster.isConnected()) {
            return;
        }

        if ((btValues[2] & 0xFF) == 0x07) {
            dataParser.onPayload(btValues);
            return;
        }

        if ((btValues[2] & 0xFF) == 0x33) {
            logI(TAG, LogCommon.getPrefix(device, this) + ", handleDataReceived -- onLeadStatusChange:" + (btValues[3] != 0));
            if (listener != null) {
                listener.onLeadStatusChange(device, btValues[3] != 0);
            }
            return;
        }

        if ((btValues[2] & 0xFF) == 0x34) {
            int cpuInitStatusValue = btValues[3] & 0xFF;
            // Bytes 4–7 give a time that is scaled by 1000 both for setTimestamp and for the
            // logged date.
            long currTime = TimeUtils.bytes2Time(btValues[4], btValues[5], btValues[6], btValues[7]);
            deviceMaster.setTimestamp(currTime * 1000L);
            int flashStart = ByteUtils.byte2UnsignedInt(btValues[8], btValues[9]);
            int flashEnd = ByteUtils.byte2UnsignedInt(btValues[10], btValues[11]);
            int flashNum = ByteUtils.byte2UnsignedInt(btValues[15], btValues[12], btValues[13]);
            int ackStatus = ByteUtils.byte2UnsignedInt(btValues[14]);
            logD(TAG, LogCommon.getPrefix(device, this) + ", " + "PATCH STATUS: cpuStatus = " + cpuInitStatusValue + ", timeStamp = " + currTime + "[" + DateFormat.format(currTime * 1000L, DateFormat.sPattern) + "], flashStart = " + flashStart + ", flashEnd = " + flashEnd + ", flashNum = " + flashNum + ", ackStatus = " + ackStatus + ", preFlashNum = " + preFlashNum);

            deviceMaster.putInfo("cpuStatus", cpuInitStatusValue);
            deviceMaster.putInfo("timeStamp", currTime);
            deviceMaster.putInfo("flashNum", flashNum);
            deviceMaster.putInfo("ackStatus", ackStatus);

            // The first status frame after construction only seeds the counter, with no callbacks
            // or events.
            if (preFlashNum == null) {
                preFlashNum = flashNum;
                return;
            }

            // onFlashStatusChange
            if (this.listener != null && preFlashNum != flashNum) {
                int reportedFlashNum = flashNum;
                if (VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "2.1.0.0007") <= 0) {
                    reportedFlashNum = flashNum * 16;
                }
                this.listener.onFlashStatusChange(device, reportedFlashNum);
            }

            // Upload finish fires only on a change from a nonzero count to zero, e.g. 3 then 0;
            // repeated zero frames, or a zero right after start, do not fire it.
            if (preFlashNum != 0) {
                if (flashNum == 0) {
                    logI(TAG, LogCommon.getPrefix(device, this) + ", handleDataReceived -- onFlashUploadFinish");
                    if (listener != null) {
                        listener.onFlashUploadFinish(device);
                    }
                }
            }

            // 如果当前从检测仪得到 flashNum = 0，并且贴片的导联状态或采样状态出现异常，就需要发送广播了
            if (flashNum == 0) {
                // Unlike the finish callback, this event is posted on every zero-count frame for
                // which shouldReportPatch holds, not just on the change to zero.
                if (shouldReportPatch()) {
                    EventBusHelper.getDefault().post(new VV330BleManager.FlashUploadFinishEvent(device));
                }
            }

            // Stored last so that every check above compares against the previous frame.
            preFlashNum = flashNum;
        }
    }

    public final boolean shouldReportPatch() {
        // Patch state is read through the connection DeviceHub returns for this device, not
        // through the deviceMaster field.
        DeviceConnection deviceMaster = DeviceHub.getInstance().getOrCreateHandler(device);
        if (!deviceMaster.isConnected()) {
            return false;
        }
        Device patch = deviceMaster.getDevice();
        Boolean leadStatus = (Boolean) patch.getExtraInfo("patchLeadStatus");
        Boolean samplingStatus = (Boolean) patch.getExtraInfo("patchSamplingStatus");
        // Missing flags mean no report; otherwise the result is true when either flag is false,
        // e.g. lead true with sampling false returns true.
        if (leadStatus == null || samplingStatus == null) {
            return false;
        }
        return !leadStatus || !samplingStatus;
    }

    /**
     * Event carrying the device, posted on the EventBusHelper bus by handlePatchStatus.
     */
    public static class FlashUploadFinishEvent {
        public Device device;

        public FlashUploadFinishEvent(Device device) {
            this.device = device;
        }
    }

    public final void handleLegacyData(DeviceConnection connection, RealCommand realCommand, byte[] btValues) {
        // Packets longer than 20 bytes are taken as data frames without any header or checksum
        // check.
        if (btValues.length > 20) {
            dataParser.receiveData(btValues);
            return;
        }

        int checksum = ByteConverter.readChecksum(btValues);
        int byteSum = ByteConverter.sumBytes(btValues);

        // On this path, 0xFF 0xFE frames need readChecksum to equal sumBytes; frames that fail and
        // are not status frames end up logged as confused data.
        if (isStandardFrame(btValues) && (checksum == byteSum)) {
            handleCommandResponse(realCommand, btValues);
            return;
        }

        // Status frames are passed on without any checksum check on this path.
        if (isStatusFrame(btValues)) {
            handleCommandResponse(realCommand, btValues);
            return;
        }

        logW(TAG, LogCommon.getPrefix(device, this) + ", confuse data: " + ByteUtils.byteToString(btValues));
    }

    public final boolean isStandardFrame(byte[] btValues) {
        // Reads indexes 0 and 1, so callers must pass at least two bytes.
        return (btValues[0] & 0xFF) == 0xFF && (btValues[1] & 0xFF) == 0xFE;
    }

    public final boolean isStatusFrame(byte[] btValues) {
        return (btValues[0] & 0xFF) == 0x37 && ((btValues[1] & 0xFF) == 0x00 || (btValues[1] & 0xFF) == 0x01 || (btValues[1] & 0xFF) == 0x02 || (btValues[1] & 0xFF) == 0x03);
    }

}
