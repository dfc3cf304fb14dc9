/*
 * Sends a tagged request carrying the current statusCode and completes on the 7-byte 0x0A 0x09
 * reply.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.PatchCommandBase;

public class PatchConfigCommand extends PatchCommandBase {

    /**
     * Static and never assigned here, so it starts at 0 and is shared by every instance. Whatever
     * value it holds when getRequestData runs is what gets sent.
     */
    public static int statusCode;

    public PatchConfigCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(statusCode);
    }

    @Override
    public void onResponse(byte[] response) {
        // Any other reply, including null or one of a different length, goes to onDataParseError.
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x09) {
            onComplete();
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 1011;
    }
}
