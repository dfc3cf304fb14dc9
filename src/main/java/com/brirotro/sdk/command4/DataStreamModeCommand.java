/*
 * Queries the device's data stream mode with command 0x49 and maps the reply's mode byte to a
 * DataStreamMode. Writing is gated like the other query commands here: old-ack devices, firmware
 * not accepted by FirmwareCompatibility, and firmware not strictly newer than 2.2.3 each end in
 * error 4024 before anything is sent. A six-byte reply starting FF FE 49 completes with the mode
 * under the key mode, and anything else is a parse error.
 */
package com.brirotro.sdk.command4;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 获取数据流模式
 */
public class DataStreamModeCommand extends RealCommand {
    public DataStreamModeCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter(UUID serviceUUID, UUID characterUUID) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        if (ReadHelper.isOldAck(device)) {
            onError(4024, "unsupported command, fwVersion = " + firmwareVersion);
        } else if (!FirmwareCompatibility.isQrsFirmwareSupported(DeviceInfoUtils.getFwVersion(device), device.getModel())) {
            onError(4024, "unsupported command, fwVersion = " + firmwareVersion);
        } else {
            // The comparison is strictly greater, so version 2.2.3 itself fails this check.
            if (VersionUtils.compareVersion(firmwareVersion, "2.2.3") > 0) {
                super.doWriteCharacter(serviceUUID, characterUUID);
            } else {
                onError(4024, "unsupported command, fwVersion = " + firmwareVersion);
            }
        }
    }

    @Override
    public byte[] getRequestData() {
        // Five slots hold the two header bytes, the command, and two trailing slots that start at
        // zero before initCheckSum is applied.
        int[] bytes = new int[5];
        bytes[0] = 0xFF;
        bytes[1] = 0xFE;
        bytes[2] = 0x49;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }


    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 6 && (data[0] & 0xFF) == 0xFF
                && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x49) {
            Map<String, Object> map = new HashMap<>();
            // The byte is read unsigned, so forNumber receives 0 to 255 rather than a negative
            // value for bytes above 0x7F.
            int val = data[3] & 0xFF;
            DataStreamMode mode = DataStreamMode.forNumber(val);
            map.put("mode", mode);
            onComplete(map);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2022;
    }

}
