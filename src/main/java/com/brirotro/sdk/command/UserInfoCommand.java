/*
 * Requests the stored user info with command 0x08 and completes with a "userInfo" string cut from
 * a 20-byte reply.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

public class UserInfoCommand extends RealCommand {

    public UserInfoCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] cmd = new int[5];
        cmd[0] = 0xFF;
        cmd[1] = 0xFE;
        cmd[2] = 0x08;
        initCheckSum(cmd);
        return ByteUtils.intArray2ByteArray(cmd);
    }

    @Override
    public void onResponse(byte[] data) {
        // Only the length and byte 2 (0x0B) are checked; null or any other shape is a parse error.
        if (data != null && data.length == 20 && (data[2] & 0xFF) == 0x0B) {
            Map<String, Object> result = new HashMap<>();
            byte[] sub = new byte[15];
            System.arraycopy(data, 3, sub, 0, 15);
            // The 15 bytes from offset 3 match the 15-byte limit that SetInfoCommand writes. They
            // are decoded in the default charset, and trim removes leading and trailing characters
            // up to U+0020, which includes NUL padding.
            String ret = new String(sub);
            result.put("userInfo", ret.trim());
            onComplete(result);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1014;
    }
}
