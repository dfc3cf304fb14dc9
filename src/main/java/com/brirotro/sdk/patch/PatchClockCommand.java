/*
 * Reads the patch clock. The request frame carries command 0x32 and a four-byte time field. The
 * eleven-byte reply becomes a millisecond timestamp passed to onComplete under the key time, or
 * ends in error 4028 or a parse error.
 */
package com.brirotro.sdk.patch;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class PatchClockCommand extends RealCommand {

    public long requestTime;

    public PatchClockCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return 1019;
    }

    @Override
    public byte[] getRequestData() {
        int[] data = new int[9];
        // The value is kept in the public field as well as encoded into slots 3 to 6, so callers
        // can read back what was sent.
        requestTime = 1L;
        data[0] = 0xFF;
        data[1] = 0xFE;
        data[2] = 0x32;
        byte[] timeSec = TimeUtils.time2Bytes((int) requestTime);
        data[3] = ByteUtils.toUnsignedInt(timeSec[0]);
        data[4] = ByteUtils.toUnsignedInt(timeSec[1]);
        data[5] = ByteUtils.toUnsignedInt(timeSec[2]);
        data[6] = ByteUtils.toUnsignedInt(timeSec[3]);
        initCheckSum(data);
        return ByteUtils.intArray2ByteArray(data);
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 11) {
            int cmd = data[2] & 0xff;
            if (cmd == 0x32) {
                long timeSec = ByteUtils.byte2UnsignedInt(data[3], data[4], data[5], data[6]);
                // A seconds value of 1, the same value the request writes, counts as a failed read
                // and ends with error 4028 before any result is built.
                if (timeSec == 1L) {
                    onError(4028, "read patch clock failed!");
                    return;
                }
                long timeMSec = ByteUtils.byte2UnsignedInt(data[7], data[8]);
                Map<String, Object> map = new HashMap<>();
                // Seconds and the two-byte millisecond part combine into one value; for example
                // 100 seconds and 250 gives 100250.
                map.put("time", timeSec * 1000 + timeMSec);
                onComplete(map);
            } else {
                onDataParseError(data);
            }
        } else {
            onDataParseError(data);
        }
    }

}
