/*
 * Sends a short check frame and completes when the device answers with the 7-byte 0x0A 0x15
 * acknowledgement, or gives no answer at all. Devices that ReadHelper flags as old-ack complete as
 * soon as the write finishes.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

public class OldAckCheckCommand extends RealCommand {

    public OldAckCheckCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] command = new int[]{0xFF, 0xFE, 0x06, 0x00, 0x00};
        RealCommand.initCheckSum(command);
        return ByteUtils.intArray2ByteArray(command);
    }

    /**
     * For old-ack devices the finished write settles the command; for other devices this does
     * nothing, and onResponse decides.
     */
    @Override
    public void onCharacterWriteComplete(byte[] value) {
        if (ReadHelper.isOldAck(device)) {
            onComplete();
        }
    }

    @Override
    public void onResponse(byte[] response) {
        // A null reply completes just like a valid one. Only a non-null reply with the wrong
        // length or codes reaches onDataParseError.
        if (null == response) {
            //no response
            onComplete();
        } else if (response.length != 7 || (response[2] & 0xff) != 0x0A || (response[3] & 0xff) != 0x15) {
            onDataParseError(response);
        } else {
            onComplete();
        }
    }

    @Override
    public int getType() {
        return 1007;
    }
}
