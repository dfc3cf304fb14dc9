/*
 * Sends a fixed five-value frame whose third value is 0x09 and completes only on the 7-byte reply
 * whose bytes 2 and 3 are 0x0A and 0x0C.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

public class ResetCommand extends RealCommand {

    public ResetCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] command = new int[]{0xFF, 0xFE, 0x09, 0x00, 0x00};
        RealCommand.initCheckSum(command);
        return ByteUtils.intArray2ByteArray(command);
    }

    @Override
    public void onResponse(byte[] response) {
        // Bytes 2 and 3 are masked with 0xff so they compare as unsigned values. A null reply
        // fails the first test and goes straight to onDataParseError.
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x0C) {
            onComplete();
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 1013;
    }
}
