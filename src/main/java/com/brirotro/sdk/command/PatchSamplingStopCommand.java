/*
 * Sends a tagged request with statusCode 0x01. On the 7-byte 0x0A 0x08 reply it completes and
 * records patchSamplingStatus as false.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.PatchCommandBase;

public class PatchSamplingStopCommand extends PatchCommandBase {

    /**
     * Static and shared across instances, so any reassignment affects every stop request built
     * afterwards.
     */
    public static int statusCode = 0x01;

    public PatchSamplingStopCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(statusCode);
    }

    @Override
    public void onResponse(byte[] response) {
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x08) {
            onComplete();
            // Written only after onComplete and only for the accepted reply; a parse error keeps
            // the previous sampling status.
            putPatchValue("patchSamplingStatus", false);
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 1010;
    }
}
