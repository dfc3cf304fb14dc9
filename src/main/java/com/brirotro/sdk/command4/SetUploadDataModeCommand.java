/*
 * Sets the device's upload data mode to one of six values with command 0x48. isParameterOK accepts
 * only an Integer from 0 to 5. doWriteCharacter refuses with 4024 for old-ack devices, for
 * firmware FirmwareCompatibility rejects, and for firmware not strictly newer than 2.2.3.
 * getRequestData places the mode in index 3 of a six-slot frame. A seven-byte reply with 0x0A at
 * index 2 and 0x48 at index 3 completes with no data.
 */
package com.brirotro.sdk.command4;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.UUID;

/**
 * 设置数据上传策略。
 */
public class SetUploadDataModeCommand extends RealCommand {
    public static final String uploadDataModeKey = "uploadDataMode";

    public SetUploadDataModeCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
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
            if (VersionUtils.compareVersion(firmwareVersion, "2.2.3") > 0) {
                super.doWriteCharacter(serviceUUID, characterUUID);
            } else {
                onError(4024, "unsupported command, fwVersion = " + firmwareVersion);
            }
        }
    }

    @Override
    public byte[] getRequestData() {
        // The cast throws unless the parameter is a non-null Integer, which is the condition
        // isParameterOK checks.
        int uploadDataMode = (int) params.get(uploadDataModeKey);

        int[] bytes = new int[6];
        bytes[0] = 0xFF;
        bytes[1] = 0xFE;
        bytes[2] = 0x48;
        bytes[3] = uploadDataMode;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }

    @Override
    public boolean isParameterOK() {
        if (!isTypeParameterOK(Integer.class, params.get(uploadDataModeKey), uploadDataModeKey)) {
            return false;
        }
        int val = (int) params.get(uploadDataModeKey);
        // Listing each value is the same as requiring 0 to 5 inclusive. A value of 6 or -1 fails
        // with error 5000, and the message echoes the input.
        if (val != 0 && val != 1 && val != 2 && val != 3 && val != 4 && val != 5) {
            onError(5000, "uploadDataMode must be one of [0, 1, 2, 3, 4, 5], input uploadDataMode = " + val);
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(byte[] data) {
        // The acknowledgement has the same shape as SetTimeZoneCommand's, differing only in the
        // echoed command byte at index 3.
        if (data != null && data.length == 7 && (data[0] & 0xFF) == 0xFF
                && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x0A && (data[3] & 0xFF) == 0x48) {
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2023;
    }
}
