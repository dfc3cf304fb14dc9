/*
 * Sends the factory reset command as a fixed eight-byte frame: 0xAA, command 0x18 and its
 * complement, a zero package number, a zero payload length, then a CRC8. There is no onRealParser
 * override, so an OK reply completes without a result.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.base.RawCommandType;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;

public class FactoryReset extends BaseCommand {
    public FactoryReset(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return RawCommandType.CMD_FACTORY_RESET;
    }

    @Override
    public byte[] getRequestData() {
        PackageData requestData = new PackageData();
        requestData.addBytes((byte) 0xAA);
        requestData.addBytes((byte) 0x18);
        // inverted command byte
        requestData.addBytes((byte) 0xE7);
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        // The CRC8 covers every byte added before it, so it has to be added last.
        requestData.addBytes((byte) CRC8.crc8(requestData.getData()));
        return requestData.getData();
    }
}
