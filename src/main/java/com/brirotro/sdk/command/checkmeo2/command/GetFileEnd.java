/*
 * Ends a file read with a fixed eight-byte frame for command 0x05: complement 0xFA, zero package
 * number and length, then a CRC8. The reply goes through BaseCommand's default handling, which
 * completes without data.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.base.CommandTypeInternal;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;

/**
 * File end
 */
public class GetFileEnd extends BaseCommand {

    public GetFileEnd(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return CommandTypeInternal.CMD_GET_FILE_END;
    }

    @Override
    public byte[] getRequestData() {
        PackageData requestData = new PackageData();
        requestData.addBytes((byte) 0xAA);
        requestData.addBytes((byte) 0x05);
        // inverted command byte
        requestData.addBytes((byte) 0xFA);
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes((byte) CRC8.crc8(requestData.getData()));
        return requestData.getData();
    }

    /**
     * Returns a fixed name because 5 matches no CommandType constant, so the base lookup would
     * give null.
     */
    @Override
    public String getTypeName() {
        return "getFileEnd";
    }

}
