/*
 * Reads the device's time zone, with a reply layout that depends on firmware version.
 * doWriteCharacter refuses with 4024 for old-ack devices, for firmware not accepted by
 * FirmwareCompatibility, and for firmware below 3.0.0.0017. onResponse validates the frame length
 * through isResponseLengthValid. It then reads a one-byte value for firmware below 3.0.0.0021 and
 * a four-byte value from 3.0.0.0021 on. The two cases also use different result keys, timeZone and
 * timeZoneOffset, so callers must look for both.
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

import no.nordicsemi.android.ble.data.Data;

/**
 * 获取时区
 */
public class GetTimeZoneCommand extends RealCommand {
    public GetTimeZoneCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter(UUID serviceUUID, UUID characterUUID) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        if (ReadHelper.isOldAck(device)) {
            onError(4024, "unsupported command for firmware version < 3.0.0.0017, current version is " + firmwareVersion);
        } else if (!FirmwareCompatibility.isQrsFirmwareSupported(DeviceInfoUtils.getFwVersion(device), device.getModel())) {
            onError(4024, "unsupported command for firmware version < 3.0.0.0017, current version is " + firmwareVersion);
        } else {
            // Unlike most gates here this one is inclusive, so 3.0.0.0017 itself is allowed.
            if (VersionUtils.compareVersion(firmwareVersion, "3.0.0.0017") >= 0) {
                super.doWriteCharacter(serviceUUID, characterUUID);
            } else {
                onError(4024, "unsupported command for firmware version < 3.0.0.0017, current version is " + firmwareVersion);
            }
        }
    }

    @Override
    public byte[] getRequestData() {
        int[] bytes = new int[5];
        bytes[0] = 0xFF;
        bytes[1] = 0xFE;
        bytes[2] = 0x65;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && isResponseLengthValid(data) &&
                (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x65) {
            String fwVersion = DeviceInfoUtils.getFwVersion(device);
            // There is no 0xFF mask here, so the single byte is sign-extended and 0xF8 yields -8.
            // On newer firmware this value is overwritten just below.
            int response = data[3];
            if (VersionUtils.compareVersion(fwVersion, "3.0.0.0021") >= 0) {
                // 新固件以4字节有符号整数返回时区偏移
                Data responseData = new Data(new byte[]{data[3], data[4], data[5], data[6]});
                // Reads data[3] to data[6] as one integer, using the library format code passed as
                // the first argument. The second argument is the offset within the four-byte copy.
                response = responseData.getIntValue(292, 0);
            }
            Map<String, Object> map = new HashMap<>();
            // The same 3.0.0.0021 threshold that isResponseLengthValid and the decoding step use
            // picks the key, so the key matches how the value was decoded.
            if (VersionUtils.compareVersion(fwVersion, "3.0.0.0021") >= 0) {
                map.put("timeZoneOffset", response);
            } else {
                map.put("timeZone", response);
            }
            onComplete(map);
        } else {
            onDataParseError(data);
        }
    }

    /**
     * Gives the expected reply length by firmware: 9 bytes from 3.0.0.0021 on, and 6 before that.
     * The version is re-read from the device on each call.
     */
    public final boolean isResponseLengthValid(byte[] data) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        if (VersionUtils.compareVersion(firmwareVersion, "3.0.0.0021") >= 0) {
            return data.length == 9;
        }
        return data.length == 6;
    }

    @Override
    public int getType() {
        return 2034;
    }
}
