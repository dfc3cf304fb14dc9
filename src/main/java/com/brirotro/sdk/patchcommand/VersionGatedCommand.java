/*
 * Base for commands allowed only on devices off the old ack scheme whose firmware ranks at or
 * above 1.2.1.0027; other devices fail with error 4024. buildTagRequest makes a seven-slot frame
 * with code 0x40 and the tag in slot 3.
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
 * 构建带 tag 的请求，方便子类使用；仅支持新版固件
 */
public abstract class VersionGatedCommand extends RealCommand {

    /**
     * Values named on (1) and off (0), with one copy per instance.
     */
    public int flagOn = 1;
    public int flagOff = 0;

    public VersionGatedCommand(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void doWriteCharacter() {
        if (!ReadHelper.isOldAck(device)
                && VersionUtils.compareVersion( DeviceInfoUtils.getFwVersion(device), "1.2.1.0027")>=0 ) {
            super.doWriteCharacter();
        } else {
            onError(4024, "unsupported command");
        }
    }

    @NonNull
    public byte[] buildTagRequest(int tag){
        int[] dataArray = new int[7];
        dataArray[0] = 255;
        dataArray[1] = 254;
        dataArray[2] = 0x40;
        // Only slots 0 to 3 are set; slots 4 to 6 keep Java's zero default before initCheckSum
        // runs.
        dataArray[3] = tag;
        initCheckSum(dataArray);
        byte[] sendBytes = ByteUtils.intArray2ByteArray(dataArray);
        return sendBytes;
    }
}
