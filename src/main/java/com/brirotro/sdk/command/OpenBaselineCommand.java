/*
 * Sends a switch request built from the shared static requestArg. On the matching acknowledgement
 * it marks baseline as enabled for the device through DataParser and then reports completion.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.patchcommand.ChannelSwitchCommand;
import com.brirotro.sdk.flash.DataParser;
import com.brirotro.sdk.model.Device;

public class OpenBaselineCommand extends ChannelSwitchCommand {
    /**
     * Static, so every instance shares one value; set it before getRequestData runs.
     */
    public static int requestArg;

    public OpenBaselineCommand(Device device, CommandRequest commandArg, Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildSwitchRequest(requestArg);
    }

    @Override
    public void onResponse(byte[] data) {
        // The reply is accepted only if it is exactly 7 bytes with byte 2 equal to 0x0A and byte 3
        // equal to 0x35, both read unsigned. Null or any other shape goes to onDataParseError and
        // leaves the flag untouched.
        if (data != null && data.length == 7 && (data[2] & 0xFF) == 0x0A && (data[3] & 0xFF) == 0x35) {
            DataParser.setBaselineEnabled(device, true);
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2004;
    }
}
