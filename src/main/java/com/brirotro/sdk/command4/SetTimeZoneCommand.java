/*
 * Sends a time zone value taken from the request parameters, encoded in one byte or four depending
 * on firmware. isParameterOK checks the value's type and range. doWriteCharacter refuses with 4024
 * for old-ack devices, for firmware FirmwareCompatibility rejects, and for firmware below
 * 3.0.0.0017, and getRequestData then builds the frame. A seven-byte acknowledgement with 0x0A at
 * index 2 and the echoed command 0x64 at index 3 completes with no data.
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

import java.util.TimeZone;
import java.util.UUID;

/**
 * 设置时区
 */
public class SetTimeZoneCommand extends RealCommand {
    /**
     * Parameter key read by both isParameterOK and getRequestData.
     */
    public static String timeZoneKey = "timeZone";

    public SetTimeZoneCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter(UUID serviceUUID, UUID characterUUID) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        if (ReadHelper.isOldAck(device)) {
            onError(4024, "unsupported command for firmware version < 3.0.0.0021, current version is " + firmwareVersion);
        } else if (!FirmwareCompatibility.isQrsFirmwareSupported(DeviceInfoUtils.getFwVersion(device), device.getModel())) {
            onError(4024, "unsupported command for firmware version < 3.0.0.0021, current version is " + firmwareVersion);
        } else {
            if (VersionUtils.compareVersion(firmwareVersion, "3.0.0.0017") >= 0) {
                super.doWriteCharacter(serviceUUID, characterUUID);
            } else {
                onError(4024, "unsupported command for firmware version < 3.0.0.0021, current version is " + firmwareVersion);
            }
        }
    }

    @Override
    public byte[] getRequestData() {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        // The cast throws unless the parameter is a non-null Integer, which is the condition
        // isParameterOK checks.
        int timeZone = (int) params.get(timeZoneKey);
        int[] bytes;
        // From 3.0.0.0021 on, the frame has nine slots with four value bytes at indexes 3 to 6.
        // Older firmware gets six slots with the value in index 3 alone.
        if (VersionUtils.compareVersion(fwVersion, "3.0.0.0021") >= 0) {
            bytes = new int[9];
            bytes[0] = 0xFF;
            bytes[1] = 0xFE;
            bytes[2] = 0x64;
            // Write 4 byte time zone from param
            byte[] b = ByteUtils.intToFourByte(timeZone);
            for (int i = 0; i < b.length; i++) {
                // Each byte is widened to int with sign extension, so a byte 0xFF is stored as -1
                // in the int array.
                bytes[i + 3] = b[i];
            }
        } else {
            bytes = new int[6];
            bytes[0] = 0xFF;
            bytes[1] = 0xFE;
            bytes[2] = 0x64;
            bytes[3] = timeZone;
        }
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }

    @Override
    public boolean isParameterOK() {
        if (!isTypeParameterOK(Integer.class, params.get(timeZoneKey), timeZoneKey)) {
            return false;
        }
        int timeZone = (int) params.get(timeZoneKey);
        TimeZone.getDefault().getRawOffset();

        // The bounds are inclusive: -43200 and 50400 pass, while 50401 fails with error 5000.
        if (timeZone < -43200 || timeZone > 50400) {
            onError(5000, timeZoneKey + " must be one of [-12H, 14H], input time zone(in milliseconds) = " + timeZone);
            return false;
        }
        return true;
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 7 &&
                (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x0A &&
                (data[3] & 0xFF) == 0x64) {
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2035;
    }
}
