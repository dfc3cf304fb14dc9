/*
 * Reads eight chip and product type codes from the device. doWriteCharacter runs three gates in
 * order, and each failing gate ends in error 4024 with nothing written: old-ack devices, firmware
 * FirmwareCompatibility does not accept, and firmware not strictly newer than 3.0.0. Only when all
 * three pass does the base class send the frame from getRequestData. onResponse checks the full FF
 * FE 56 header on a 20-byte reply and copies bytes 3 to 10 as unsigned values into the result map.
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
 * Chip info列表
 */
public class ChipTypeCommand extends RealCommand {
    public ChipTypeCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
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
            // compareVersion must be positive, so firmware reporting exactly 3.0.0 is still
            // rejected.
            if (VersionUtils.compareVersion(firmwareVersion, "3.0.0") > 0) {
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
        bytes[2] = 0x56;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 20 && (data[0] & 0xFF) == 0xFF
                && (data[1] & 0xFF) == 0xFE && (data[2] & 0xFF) == 0x56) {
            Map<String, Object> map = new HashMap<>();
            // Masking with 0xFF keeps each code in 0 to 255. Without it a raw byte 0xC8 would
            // become -56.
            int accChipType = data[3] & 0xFF;
            map.put("accChipType", accChipType);
            int flashChipType = data[4] & 0xFF;
            map.put("flashChipType", flashChipType);
            int bleChipType = data[5] & 0xFF;
            map.put("bleChipType", bleChipType);
            int afeChipType = data[6] & 0xFF;
            map.put("afeChipType", afeChipType);
            int batteryManagementChipType = data[7] & 0xFF;
            map.put("batteryManagementChipType", batteryManagementChipType);
            int adcChipType = data[8] & 0xFF;
            map.put("adcChipType", adcChipType);
            int productType = data[9] & 0xFF;
            map.put("productType", productType);
            int batteryType = data[10] & 0xFF;
            map.put("batteryType", batteryType);
            // Indexes 11 to 19 of the 20-byte reply are not read.
            onComplete(map);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2030;
    }
}
