/*
 * Sends a tagged request with the flagOn value inherited from VersionGatedCommand. It completes on
 * the 7-byte 0x0A 0x40 reply, and any other reply becomes a parse error.
 */
package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.patchcommand.VersionGatedCommand;

public class ReadSettingCommand extends VersionGatedCommand {

    public ReadSettingCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        // flagOn is defined in VersionGatedCommand; this class supplies no value of its own.
        return buildTagRequest(flagOn);
    }

    @Override
    public void onResponse(byte[] response) {
        if (response != null && response.length == 7 && (response[2] & 0xff) == 0x0A
                && (response[3] & 0xff) == 0x40) {
            onComplete();
        } else {
            onDataParseError(response);
        }
    }

    @Override
    public int getType() {
        return 2012;
    }
}
