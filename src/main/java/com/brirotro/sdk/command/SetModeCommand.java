/*
 * Sends a tagged request carrying statusCode through TaggedCommand and completes on the 7-byte
 * 0x0A 0x12 reply.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.TaggedCommand;

public class SetModeCommand extends TaggedCommand {

    /**
     * Public and static with a default of 0x02, so each request sends the value last assigned, and
     * that value is shared by all instances.
     */
    public static int statusCode = 0x02;

    public SetModeCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(statusCode);
    }

    @Override
    public void onResponse(byte[] response) {
        // Anything else, null included, is passed to onDataParseError.
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x12) {
            onComplete();
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 1003;
    }
}
