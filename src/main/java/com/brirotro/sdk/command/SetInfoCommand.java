/*
 * Writes the "info" string from params into a fixed 20-slot frame, clipped to INFO_MAX_LENGTH
 * bytes. It completes on the acknowledgement whose byte 3 is 0x0B.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

public class SetInfoCommand extends RealCommand {

    public static final String INFO_KEY = "info";
    /**
     * Counted in encoded bytes, not characters.
     */
    public static final int INFO_MAX_LENGTH = 15;

    public String infoText;


    public SetInfoCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    @Override
    public boolean isParameterOK() {
        // Only checks that the value is a String; the length is not checked, because
        // getRequestData clips it.
        return isTypeParameterOK(String.class, params.get(INFO_KEY), INFO_KEY);
    }

    @Override
    public byte[] getRequestData() {
        infoText = (String) params.get(INFO_KEY);
        int[] cmd = new int[20];
        cmd[0] = 0xFF;
        cmd[1] = 0xFE;
        cmd[2] = 0x07;
        // Bytes from getBytes in the default charset go into slots 3 to 17. "HELLO" fills slots 3
        // to 7 and leaves the rest zero. A longer text keeps only its first 15 bytes, which can
        // split a multi-byte character.
        for (int i = 0; i < infoText.getBytes().length && i < INFO_MAX_LENGTH; i++) {
            cmd[3 + i] = ByteUtils.toUnsignedInt(infoText.getBytes()[i]);
        }
        initCheckSum(cmd);
        return ByteUtils.intArray2ByteArray(cmd);
    }

    @Override
    public void onResponse(byte[] data) {
        if (data != null && data.length == 7 && (data[2] & 0xFF) == 0x0A && (data[3] & 0xFF) == 0x0B) {
            onComplete();
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1012;
    }
}
