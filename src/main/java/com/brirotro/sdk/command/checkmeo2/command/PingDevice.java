/*
 * Builds the ping request (command 0x15). It holds the frame header 0xAA, the command byte and its
 * inverse, packet number 0 and length 0, and ends with a CRC8 over the preceding bytes.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;

/**
 * PingDevice
 * 0x15命令
 */
public class PingDevice extends BaseCommand {

    public PingDevice(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return 21;
    }

    @Override
    public byte[] getRequestData() {
        PackageData packageData = new PackageData();
        packageData.addBytes((byte) 0xaa); // 帧头
        packageData.addBytes((byte) getType()); // 命令
        packageData.addBytes((byte) ~getType()); // 命令取反
        packageData.addBytes(getLittleEndian(0)); // 包序号
        // The length is 0 because a ping carries no payload, so the CRC follows the length field
        // directly.
        packageData.addBytes(getLittleEndian(0)); // 长度
        packageData.addBytes((byte) CRC8.crc8(packageData.getData()));
        return packageData.getData();
    }
}
