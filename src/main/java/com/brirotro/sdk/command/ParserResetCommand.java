/*
 * Sends the close-mode request built by FlashSaveCommand and accepts only the 7-byte reply
 * carrying 0x0A 0x35.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.FlashSaveCommand;

public class ParserResetCommand extends FlashSaveCommand {

    public ParserResetCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        // Closes flash saving; a successful reply clears the flash-save flag.
        return buildFlashRequest(FlashSaveCommand.modeClose);
    }

    @Override
    public void onResponse(byte[] response) {
        // StreamStopCommand and StreamStopParserCommand accept the same 0x0A 0x35 reply, so the
        // reply bytes alone do not show which request they answer.
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x35) {
            // The flag is cleared before onComplete is called; a rejected reply leaves it as it
            // was.
            setFlashSave(false);
            onComplete();
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 2010;
    }
}
