/*
 * Reads a single unsigned multiple value from the device with command 0x52. The write is refused
 * with 4024 for old-ack devices, for firmware FirmwareCompatibility does not accept, and for
 * firmware not strictly newer than 2.2.2. A six-byte reply with header FF FE 52 completes with the
 * value under the key multiple. Any other reply, including null, goes to onDataParseError.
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

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 获取倍数值
 */
public class MultipleCommand extends RealCommand {
    public MultipleCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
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
            // The comparison is strictly greater than 2.2.2, so that exact version is rejected.
            if (VersionUtils.compareVersion(firmwareVersion, "2.2.2") > 0) {
                super.doWriteCharacter(serviceUUID, characterUUID);
            } else {
                onError(4024, "unsupported command, fwVersion = " + firmwareVersion);
            }
        }
    }

    @Override
    public byte[] getRequestData() {
        int[] bytes = new int[5];
        bytes[0] = 0xFF;
        bytes[1] = 0xFE;
        bytes[2] = 0x52;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }


    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 6 && (data[0] & 0xFF) == 0xFF
                && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x52) {
            Map<String, Object> map = new HashMap<>();
            // This is an unsigned read, so a byte of 0x96 gives 150, not -106.
            int multiple = data[3] & 0xFF;
            map.put("multiple", multiple);
            onComplete(map);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2024;
    }
}
