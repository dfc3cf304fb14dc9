/*
 * Reads the patch's accelerometer frequency. It sends a five-value frame with command byte 0x44
 * and accepts only a six-byte reply whose command byte is 0x40. The frequency goes to onComplete
 * under the key accFrequency; any other reply is reported as a parse error.
 */
package com.brirotro.sdk.patch;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.PatchBaseCommand;

import java.util.HashMap;
import java.util.Map;

public class AccFrequencyCommand extends PatchBaseCommand {

    public AccFrequencyCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return 3011;
    }

    @Override
    public byte[] getRequestData() {
        int[] data = new int[5];
        data[0] = 0xFF;
        data[1] = 0xFE;
        data[2] = 0x44;
        // The checksum is filled in only after the header and command bytes are set.
        RealCommand.initCheckSum(data);
        return ByteUtils.intArray2ByteArray(data);
    }

    @Override
    public void onResponse(byte[] cmdBytes) {
        if (cmdBytes != null && cmdBytes.length == 6) {
            // The reply's command byte 0x40 differs from the 0x44 sent, so checking for the
            // request's own code would reject every valid reply.
            int cmd = cmdBytes[2] & 0xff;
            if (cmd == 0x40) {
                Map<String, Object> map = new HashMap<>();
                // Masking reads the byte as unsigned, giving a range of 0 to 255; for example a
                // raw byte of -56 (0xC8) gives 200.
                int accFrequency = cmdBytes[3] & 0xff;
                map.put("accFrequency", accFrequency);
                onComplete(map);
            } else {
                onDataParseError(cmdBytes);
            }
        } else {
            onDataParseError(cmdBytes);
        }
    }
}
