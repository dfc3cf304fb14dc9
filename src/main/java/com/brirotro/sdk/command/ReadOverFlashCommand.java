/*
 * Sends a tag request with the inherited flagOff value and turns a matching 20-byte reply into a
 * single "number" entry.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.patchcommand.VersionGatedCommand;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadOverFlashCommand extends VersionGatedCommand {
    public ReadOverFlashCommand(Device device, CommandRequest commandArg, Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(flagOff);
    }

    @Override
    public void onResponse(byte[] data) {
        // Only the length and byte 2 (0x38) are checked; anything else, including null, is a parse
        // error.
        if (data != null && data.length == 20 && (data[2] & 0xFF) == 0x38) {
            Map<String, Object> result = new HashMap<>();
            // Bytes 3 to 6 are passed in order to TimeUtils.bytes2Time, and the other bytes of the
            // reply are ignored.
            result.put("number", TimeUtils.bytes2Time(data[3], data[4], data[5], data[6]));
            onComplete(result);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2011;
    }
}
