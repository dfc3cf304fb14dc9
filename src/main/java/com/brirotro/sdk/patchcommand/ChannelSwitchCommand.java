/*
 * Base for commands that build a seven-slot switch frame with code 0x34 and sub-code 0x01, and
 * that write only to devices passing a firmware gate. Subclasses supply the tag, and
 * doWriteCharacter either hands off to RealCommand or fails with error 4024.
 */
package com.brirotro.sdk.patchcommand;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

/**
 * 数据通道开关指令基类
 */
public abstract class ChannelSwitchCommand extends RealCommand {

    public ChannelSwitchCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        // The write needs a device off the old ack scheme and compareVersion(threshold, firmware)
        // <= 0, so the threshold 1.2.1.0010 must rank no higher than the device firmware.
        if (!ReadHelper.isOldAck(device)
                && VersionUtils.compareVersion("1.2.1.0010", DeviceInfoUtils.getFwVersion(device))<=0) {
            super.doWriteCharacter();
        } else {
            onError(4024, "unsupported command");
        }
    }

    @NonNull
    public byte[] buildSwitchRequest(int tag){
        // Slots 5 and 6 keep Java's zero default and are left for initCheckSum.
        int[] dataArray = new int[7];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 0x34;
        dataArray[3] = 0x01;
        dataArray[4] = tag;
        initCheckSum(dataArray);
        byte[] sendBytes = ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }
}
