/*
 * Sends the flash request in FlashSaveCommand.modeOpen. Once the device answers with the expected
 * 7-byte acknowledgement, it records flash saving as on through setFlashSave(true) and completes;
 * any other reply is a parse error.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.patchcommand.FlashSaveCommand;
import com.brirotro.sdk.model.Device;

public class OpenFlashSaveCommand extends FlashSaveCommand {

    public OpenFlashSaveCommand(Device device, CommandRequest commandArg, Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public byte[] getRequestData() {
        return buildFlashRequest(FlashSaveCommand.modeOpen);
    }

    @Override
    public void onResponse(byte[] data) {
        // The acknowledgement has the same shape as in the other open commands: exactly 7 bytes,
        // byte 2 equal to 0x0A and byte 3 equal to 0x35. The flag is set only on this path.
        if (data != null && data.length == 7 && (data[2] & 0xFF) == 0x0A && (data[3] & 0xFF) == 0x35) {
            setFlashSave(true);
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2009;
    }
}
