/*
 * Reads the firmware string through ReadHelper rather than a written frame. It completes with the
 * first two semicolon-separated fields as fwVersion and hwVersion.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

public class ReadFwVersionCommand extends RealCommand {
    public ReadFwVersionCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public void doWriteCharacter() {
        ReadHelper.getInstance().readFWVersion(device, this);
    }

    @Override
    public void onResponse(byte[] data) {
        try {
            // For "1.0.3;2.1" the result is fwVersion "1.0.3" and hwVersion "2.1". A reply with no
            // semicolon makes vals[1] throw, and null data throws in the String constructor; both
            // are caught and sent to onDataParseError.
            String value = new String(data);
            String[] vals = value.split(";");
            Map<String, Object> result = new HashMap<>();
            result.put("fwVersion", vals[0]);
            result.put("hwVersion", vals[1]);
            onComplete(result);
        } catch (Exception e) {
            onDataParseError(data);
        }
    }

    @Override
    public void parseResponse(byte[] data) {
        // Null data is ignored here rather than passed to parse.
        if (data != null) {
            parse(data);
        }
    }

    @Override
    public byte[] getRequestData() {
        return null;
    }

    @Override
    public int getType() {
        return 1016;
    }
}
