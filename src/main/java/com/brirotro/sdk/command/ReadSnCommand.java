/*
 * Sends the serial number request and builds the "sn" string from a 19-byte reply.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

public class ReadSnCommand extends com.brirotro.sdk.base.RealCommand {


    public ReadSnCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        // Five slots: header FF FE and command 0x0B, with slots 3 and 4 still zero when
        // initCheckSum runs.
        int[] cmd = new int[5];
        cmd[0] = 0xFF;
        cmd[1] = 0xFE;
        cmd[2] = 0x0B;
        initCheckSum(cmd);
        return ByteUtils.intArray2ByteArray(cmd);
    }

    @Override
    public void onResponse(byte[] data) {
        // The reply must be 19 bytes with byte 2 equal to 0x0C. The serial is bytes 3 through 16,
        // fourteen in all.
        if (data != null && data.length == 19 && (data[2] & 0xFF) == 0x0C) {
            Map<String, Object> result = new HashMap<>();
            StringBuilder ret = new StringBuilder();
            for (int i = 3; i < 17; i++) {
                // Zero bytes are skipped anywhere in the range, not only at the end, so no zero
                // byte reaches the string.
                if (data[i] != 0) {
                    ret.append((char) data[i]);
                }
            }
            result.put("sn", ret.toString());
            onComplete(result);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1015;
    }
}
