/*
 * Sends a heartbeat frame at high priority and completes, with no result map, on the matching
 * 7-byte acknowledgement.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

public class SendHeartBeatCommand extends RealCommand {

    public SendHeartBeatCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
        // Set after super returns, so it overrides any priority assigned by the base constructor.
        this.priority = Priority.HIGH;
    }

    @Override
    public byte[] getRequestData() {
        // Six slots: header FF FE, command 0x31, argument 0x00 at slot 3, then initCheckSum over
        // the frame.
        int[] cmd = new int[6];
        cmd[0] = 0xFF;
        cmd[1] = 0xFE;
        cmd[2] = 0x31;
        cmd[3] = 0x00;
        initCheckSum(cmd);
        return ByteUtils.intArray2ByteArray(cmd);
    }

    @Override
    public void onResponse(byte[] data) {
        // Byte 2 must be 0x0A and byte 3 must echo 0x33; any other 7-byte reply counts as a parse
        // error.
        if (data != null && data.length == 7 && (data[2] & 0xFF) == 0x0A && (data[3] & 0xFF) == 0x33) {
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 2002;
    }
}
