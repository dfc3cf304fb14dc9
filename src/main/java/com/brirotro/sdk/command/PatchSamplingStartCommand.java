/*
 * Sends a tagged request with statusCode 0x02. On the 7-byte 0x0A 0x07 reply it completes and
 * records patchSamplingStatus as true.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.PatchCommandBase;

public class PatchSamplingStartCommand extends PatchCommandBase {

    /**
     * Static, so an assignment from anywhere changes the value sent by every later instance.
     */
    public static int statusCode = 0x02;

    public PatchSamplingStartCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildTagRequest(statusCode);
    }

    @Override
    public void onResponse(byte[] response) {
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x07) {
            onComplete();
            // The status is stored after onComplete and only for an accepted reply; a rejected
            // reply leaves the stored value unchanged.
            putPatchValue("patchSamplingStatus", true);
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 1009;
    }
}
