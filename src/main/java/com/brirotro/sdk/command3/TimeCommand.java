/*
 * Sends a time value in whole seconds and turns the device's 11-byte reply into a millisecond
 * timestamp. The "time" parameter is optional: without it, getRequestData uses the current system
 * time. onResponse puts the combined seconds and milliseconds back under the same key and passes
 * them to onComplete.
 */
package com.brirotro.sdk.command3;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class TimeCommand extends RealCommand {

    public static final String TIME_KEY = "time";
    public long timestamp;

    public TimeCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return 1006;
    }

    @Override
    public boolean isParameterOK() {
        // A missing time is accepted. A value that is present must be a Long, so an Integer such
        // as 5000 is rejected with error 5000.
        if (params.get(TIME_KEY) == null) return true;
        if (!Long.class.isInstance(params.get(TIME_KEY))) {
            onError(5000, "parameter must be a " + "digit long number!");
            return false;
        }

        return true;
    }

    @Override
    public byte[] getRequestData() {
        int[] unit = new int[9];

        if (params.get(TIME_KEY) == null) {
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = (long) params.get(TIME_KEY);
        }

        unit[0] = 0xff;
        unit[1] = 0xfe;
        unit[2] = 50;

        // Integer division drops the sub-second part, so 5500 ms becomes 5 s, and the result is
        // narrowed to int before encoding.
        int time = (int) (timestamp / 1000);
        byte[] buffer = TimeUtils.time2Bytes(time);

        // Each of the four bytes from time2Bytes is widened to 0..255, so a negative byte doesn't
        // carry a sign into the int frame.
        unit[3] = ByteUtils.toUnsignedInt(buffer[0]);
        unit[4] = ByteUtils.toUnsignedInt(buffer[1]);
        unit[5] = ByteUtils.toUnsignedInt(buffer[2]);
        unit[6] = ByteUtils.toUnsignedInt(buffer[3]);

        initCheckSum(unit);
        return ByteUtils.intArray2ByteArray(unit);
    }

    @Override
    public void onResponse(byte[] data) {
        // A reply is parsed only when it is exactly 11 bytes long and its third byte is 50.
        // Anything else, including null, goes to onDataParseError.
        if (data == null || data.length != 11 || (data[2] & 0xff) != 50) {
            onDataParseError(data);
            return;
        }

        long secs = ByteUtils.byte2UnsignedInt(data[3], data[4], data[5], data[6]);
        // A seconds value of exactly 1 is treated as a failed sync and reported as error 4028
        // instead of a time.
        if (secs == 1) {
            onError(4028, "clock sync failed!");
            return;
        }

        long millis = ByteUtils.byte2UnsignedInt(data[7], data[8]);

        Map<String, Object> values = new HashMap<>();
        // For example, seconds 5 with millis 250 yields 5250.
        values.put(TIME_KEY, secs * 1000 + millis);
        onComplete(values);
    }
}
