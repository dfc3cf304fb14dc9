/*
 * Runs a calibration request on the device. doWriteCharacter decides whether the write is allowed,
 * and getRequestData supplies a five-int frame that starts 0xff 0xfe 0x61 and has its checksum
 * added. onResponse checks the reply and turns it into a one-entry result map.
 */
package com.brirotro.sdk.command5;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 执行校准
 */

public class CalibrationCommand extends RealCommand {

    public CalibrationCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter(UUID service, UUID character) {
        String fwVersion = DeviceInfoUtils.getFwVersion(device);
        // A device on the old acknowledgement scheme, or one whose firmware compareVersion ranks
        // below 3.0.0, gets error 4024, and nothing is written.
        if (ReadHelper.isOldAck(device) || VersionUtils.compareVersion(fwVersion, "3.0.0") < 0) {
            onError(4024, "unsupported command, fwVersion = " + fwVersion);
            return;
        }
        super.doWriteCharacter(service, character);
    }

    @Override
    public byte[] getRequestData() {
        int[] request = new int[5];
        request[0] = 0xff;
        request[1] = 0xfe;
        request[2] = 0x61;
        // initCheckSum runs on the int array before the conversion, so whatever it writes goes out
        // in the sent bytes.
        initCheckSum(request);
        return ByteUtils.intArray2ByteArray(request);
    }

    @Override
    public int getType() {
        return 1023;
    }

    @Override
    public void onResponse(byte[] response) {
        // The reply must be exactly seven bytes and repeat command byte 0x61 at index 2. Null or
        // any other shape goes to onDataParseError, and bytes 3 and 4 are read as one signed
        // value.
        if (response == null || response.length != 7 || (response[2] & 0xFF) != 0x61) {
            onDataParseError(response);
            return;
        }
        Map<String, Object> res = new HashMap<>();
        res.put("calibration", ByteUtils.byte2SignedInt(response[3], response[4]));
        onComplete(res);
    }

}
