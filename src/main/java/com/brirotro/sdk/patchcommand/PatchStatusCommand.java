/*
 * Reads the patch status by sending a five-slot request with code 15, checking the reply, and
 * decoding battery, sampling and switch bits into a PatchStatusInfo that is completed under the
 * key "data". For 10- and 11-byte replies it also posts the send and flash-save switches through
 * DataStreamConfig. The 11-byte form adds the two channel switches.
 */
package com.brirotro.sdk.patchcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.vitalble.VitalBleHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;

import java.util.HashMap;
import java.util.Map;

/***
 *  读取 patch 状态指令
 */
public class PatchStatusCommand extends RealCommand {

    public PatchStatusCommand(@NonNull  Device device, @NonNull  CommandRequest request, @NonNull  Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] dataArray = new int[5];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 15;

        initCheckSum(dataArray);
        byte[] sendBytes = ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }

    @Override
    public int getType() {
        return 1017;
    }

    @Override
    public void onResponse(byte[] payload) {
        //check
        if (payload == null || payload.length < 10) {
            // A null reply or one shorter than 10 bytes is reported as a parse error before any
            // byte is read, since indexes up to 8 are used below.
            onDataParseError(payload);
            return;
        }
        int tagCode = payload[2] & 0xFF;
        // The reply must carry code 14 in byte 2, not the 15 sent in the request.
        if (tagCode != 14) {
            onDataParseError(payload);
            return;
        }

        //status
        Map<String, Object> stringObjectMap = new HashMap<>();
        PatchStatusInfo patchStatusInfo = new PatchStatusInfo();
        VitalBleHandler dataHandler = getEcgDeviceMaster().getDataHandler();
        // Battery comes from bytes 4 and 5 plus the two-byte value in bytes 6 and 7.
        patchStatusInfo.batteryInfo = dataHandler.parseBattery(payload[4], payload[5], new byte[] {payload[6],payload[7]
        });
        // A reply longer than 11 bytes passes the checks above but enters neither branch, so only
        // the battery fields are filled before completion.
        if(payload.length == 11){
            // Example: byte 3 = 0x43 gives sampling and leadOn true, RTSDataSend false because bit
            // 0x40 is set, and RTSDataSaveToFlash true because bit 0x80 is clear; those two bits
            // are inverted.
            patchStatusInfo.sampling = (payload[3] & 0x01) == 0x01;
            patchStatusInfo.leadOn = (payload[3] & 0x02) == 0x02;
            // The masked bits 2 to 4 are passed unshifted, so valueOf sees 0, 4, 8 and so on up to
            // 28.
            patchStatusInfo.sampleFrequency = PatchStatusInfo.SampleFrequency.valueOf(payload[3] & 0x1C);
            // mcu: 数据发送开关
            patchStatusInfo.RTSDataSend = (payload[3] & 0x40) != 0x40;
            // mcu: 数据存储开关
            patchStatusInfo.RTSDataSaveToFlash = (payload[3] & 0x80) != 0x80;

            // In byte 8 the channel bits are also inverted: a clear 0x02 or 0x04 bit means
            // enabled.
            patchStatusInfo.RTSChannelEnable = (payload[8] & 0x02) == 0;
            patchStatusInfo.flashChannelEnable = (payload[8] & 0x04) == 0;
            patchStatusInfo.dataType = ABPM_DataType_Control.DataType.valueOf(payload[8] & 0x01);

            //leadoff acc enable
            patchStatusInfo.putExtra("leadOffAccEnable",(payload[8]&0x08)==0x08);
            //acc sampling enable.  0:enable  1:disable
            patchStatusInfo.putExtra("accSamplingEnable",(payload[8]&0x10)==0);

            //推送给 【开关指令】到下游
            Map<String, Boolean> modeOpen = new HashMap<>();
            modeOpen.put("rtsSendOpen",patchStatusInfo.RTSDataSend);
            modeOpen.put("rtsFlashSave",patchStatusInfo.RTSDataSaveToFlash);
            modeOpen.put("rtsEnable",patchStatusInfo.RTSChannelEnable);
            modeOpen.put("flashEnable",patchStatusInfo.flashChannelEnable);

            DataStreamConfig.postSwitchEvent(device, modeOpen);
        }

        else if(payload.length == 10) {
            patchStatusInfo.leadOn = (payload[3] & 0x02) == 0x02;
            patchStatusInfo.sampling = (payload[3] & 0x01) == 0x01;
            patchStatusInfo.sampleFrequency = PatchStatusInfo.SampleFrequency.valueOf(payload[3] & 0x1C);
            // Only the 10-byte form reads bit 0x20, as an inverted baseline-algorithm flag; the
            // 11-byte form reads byte 8 instead.
            patchStatusInfo.baseLineAlgoOpen = (payload[3] & 0x20) != 0x20;
            // mcu: 数据发送开关
            patchStatusInfo.RTSDataSend = (payload[3] & 0x40) != 0x40;
            // mcu: 数据存储开关
            patchStatusInfo.RTSDataSaveToFlash = (payload[3] & 0x80) != 0x80;

            //推送给 【开关指令】到下游
            Map<String, Boolean> modeOpen = new HashMap<>();
            modeOpen.put("rtsSendOpen",patchStatusInfo.RTSDataSend);
            modeOpen.put("rtsFlashSave",patchStatusInfo.RTSDataSaveToFlash);

            DataStreamConfig.postSwitchEvent(device, modeOpen);
        }
        stringObjectMap.put("data", patchStatusInfo);
        onComplete(stringObjectMap);
    }

    /**
     * Holder pairing a device with its patch status.
     */
    public static class PatchStatusResult {
        public Device device;
        public PatchStatusInfo info;
    }
}
