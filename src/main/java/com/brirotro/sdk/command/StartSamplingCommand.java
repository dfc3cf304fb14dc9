/*
 * Sends a tagged request with the static requestArg, which defaults to 1. It completes only on a
 * 7-byte acknowledgement whose bytes 2, 3 and 4 are 0x0A, 0x11 and 0.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.patchcommand.TaggedCommand;
import com.brirotro.sdk.model.Device;

public class StartSamplingCommand extends TaggedCommand {
    public static int requestArg = 1;

    public StartSamplingCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(requestArg);
    }

    @Override
    public void onResponse(byte[] data) {
        // Byte 4 must be zero; the same ack with a non-zero byte 4 goes to onDataParseError.
        if (data != null && data.length == 7 && data[2] == 0x0A && data[3] == 0x11 && data[4] == 0) {
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1002;
    }
}
