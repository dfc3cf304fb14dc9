/*
 * Obtains the device's MAC address as a colon-separated string under the key mac. doWriteCharacter
 * completes at once with device.getId() and sends no frame in three cases: the device is old-ack,
 * its firmware is not accepted by FirmwareCompatibility, or its version is below 2.2.0.0022.
 * Otherwise the base class writes the 0x47 request and onResponse formats six bytes from the
 * reply.
 */
package com.brirotro.sdk.command4;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacAddressCommand extends RealCommand {
    public MacAddressCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    /**
     * Unlike the other commands here, unsupported firmware is not an error. The result falls back
     * to the device id, so every early path still completes with a mac value.
     */
    @Override
    public void doWriteCharacter() {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        if (ReadHelper.isOldAck(device)) {
            Map<String, Object> map = new HashMap<>();
            map.put("mac", device.getId());
            onComplete(map);
        } else {
            if (!FirmwareCompatibility.isQrsFirmwareSupported(fwVersion, device.getModel())) {
                Map<String, Object> map = new HashMap<>();
                map.put("mac", device.getId());
                onComplete(map);
            } else {
                if (VersionUtils.compareVersion(fwVersion, "2.2.0.0022") >= 0) {
                    super.doWriteCharacter();
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("mac", device.getId());
                    onComplete(map);
                }
            }
        }
    }

    @Override
    public byte[] getRequestData() {
        int[] bytes = new int[5];
        bytes[0] = 0xFF;
        bytes[1] = 0xFE;
        bytes[2] = 0x47;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }


    @Override
    public void onResponse(byte[] data) {
        // Checks only the length and the byte at index 2, which must be 0x42 for the reply to be
        // parsed.
        if (data != null && data.length == 11 && (data[2] & 0xFF) == 0x42) {
            byte[] macBytes = new byte[6];
            System.arraycopy(data, 3, macBytes, 0, 6);
            String content = ByteUtils.byteToString(macBytes);
            // Splits the converted text into two-character chunks. A 12-character string becomes
            // six pairs, which are joined below with five colons.
            List<char[]> splicedMacChars = ArrayUtils.spliceArrays(content.toCharArray(), 2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < splicedMacChars.size(); i++) {
                sb.append(splicedMacChars.get(i));
                // A separator goes after every chunk but the last, so no trailing colon is added.
                if (i != splicedMacChars.size() - 1) {
                    sb.append(":");
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("mac", sb.toString());
            onComplete(map);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1014;
    }
}
