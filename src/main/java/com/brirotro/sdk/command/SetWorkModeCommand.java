/*
 * Sends a tagged request carrying the static requestArg, which is 3 unless reassigned, and accepts
 * either of two 7-byte reply shapes as success.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.patchcommand.TaggedCommand;
import com.brirotro.sdk.model.Device;

public class SetWorkModeCommand extends TaggedCommand {
    /**
     * Static and mutable, so a change affects every later instance.
     */
    public static int requestArg = 3;

    public SetWorkModeCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(requestArg);
    }

    @Override
    public void onResponse(byte[] data) {
        // Success is an ack with 0x0A and 0x01 in bytes 2 and 3, or any 7-byte reply whose byte 2
        // is 0x08, whatever its other bytes hold.
        if ((data != null && data.length == 7 && (data[2] & 0xFF) == 0x0A && (data[3] & 0xFF) == 0x01)
                || (data != null && data.length == 7 && data[2] == 0x08)) {
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1004;
    }
}
