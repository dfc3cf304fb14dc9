/*
 * Sends an RTS request built from statusCode 1. On the 7-byte 0x0A 0x35 reply it clears the
 * RTS-send flag and completes.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.RtsSendCommand;

public class StreamStopCommand extends RtsSendCommand {
    /**
     * Static and shared by all instances; reassigning it changes every later stop request.
     */
    public static int statusCode = 1;

    public StreamStopCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildRtsRequest(statusCode);
    }

    @Override
    public void onResponse(byte[] response) {
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x35) {
            // The flag is cleared before onComplete; when the reply is rejected the flag is left
            // untouched.
            setRtsSend(false);
            onComplete();
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 2005;
    }
}
