/*
 * Sends a channel-switch request built from statusCode 1. On the 7-byte 0x0A 0x35 reply it turns
 * off DataParser's baseline for this device and completes.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.flash.DataParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.ChannelSwitchCommand;

public class StreamStopParserCommand extends ChannelSwitchCommand {
    /**
     * Static, so its value is shared by every instance and read each time getRequestData builds a
     * request.
     */
    public static int statusCode = 1;


    public StreamStopParserCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildSwitchRequest(statusCode);
    }

    @Override
    public void onResponse(byte[] response) {
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x35) {
            // The baseline algorithm is marked closed only after the 0x0A 0x35 reply arrives.
            DataParser.setBaselineEnabled(device, false);
            onComplete();
        } else {
            // A null, wrong-length or mismatched reply leaves the device's baseline setting
            // unchanged.
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 2003;
    }
}
