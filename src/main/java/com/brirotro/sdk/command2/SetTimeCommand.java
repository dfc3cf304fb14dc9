/*
 * Sets the device clock from the "time" parameter, or from the phone's current time when the
 * parameter is absent. The value is in milliseconds since the epoch. Whole seconds go through
 * TimeUtils.time2Bytes into bytes 3 to 6, the millisecond remainder goes into bytes 7 and 8, and
 * then the checksum is added. A 7-byte reply with 0x0A at index 2 and 0x02 at index 3 completes
 * the command.
 */
package com.brirotro.sdk.command2;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.TimeUtils;

public class SetTimeCommand extends RealCommand {
    public static final String TIME_KEY = "time";

    public long timestamp;

    public SetTimeCommand(@NonNull Device _device, @NonNull CommandRequest _request, @NonNull Callback _callback) {
        super(_device, _request, _callback);
    }

    @Override
    public boolean isParameterOK() {
        Object time = params.get(TIME_KEY);
        // A missing time is accepted, and getRequestData then falls back to
        // System.currentTimeMillis.
        if (time == null) {
            return true;
        } else {
            // Only a boxed Long passes. An Integer such as 1000 is rejected with code 5000.
            if (!Long.class.isInstance(time)) {
                onError(5000, "parameter must be a digit long number!");
                return false;
            }
            return true;
        }
    }

    @Override
    public byte[] getRequestData() {
        int[] commandInt = new int[]{
                0xFF, 0xFE, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        if (params.get(TIME_KEY) == null) {
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = (long) params.get(TIME_KEY);
        }
        // For example, 1700000000123 ms gives 1700000000 seconds for time2Bytes and a remainder of
        // 123. The int cast holds seconds only up to 2147483647.
        byte[] bytes = TimeUtils.time2Bytes((int) (timestamp / 1000));
        byte[] toByte = ByteUtils.int2Byte((int) (timestamp % 1000));
        commandInt[3] = ByteUtils.toUnsignedInt(bytes[0]);
        commandInt[4] = ByteUtils.toUnsignedInt(bytes[1]);
        commandInt[5] = ByteUtils.toUnsignedInt(bytes[2]);
        commandInt[6] = ByteUtils.toUnsignedInt(bytes[3]);
        // Only the last two entries of int2Byte's result are copied. The remainder always lies
        // between 0 and 999.
        commandInt[7] = ByteUtils.toUnsignedInt(toByte[toByte.length - 2]);
        commandInt[8] = ByteUtils.toUnsignedInt(toByte[toByte.length - 1]);

        initCheckSum(commandInt);
        return ByteUtils.intArray2ByteArray(commandInt);
    }

    @Override
    public int getType() {
        return 1006;
    }

    @Override
    public void onResponse(byte[] resp) {
        // Any other length or code, and a null reply, go to onDataParseError.
        if (resp == null || resp.length != 0x07 || (resp[2] & 0xFF) != 0x0A ||
                (resp[3] & 0xFF) != 0x02) {
            onDataParseError(resp);
        } else {
            onComplete();
        }
    }
}
