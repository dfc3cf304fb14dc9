/*
 * Opens a file read on the device. The file name, taken from the fileName param, is sent as ASCII
 * in the payload. The first four bytes of the reply give the file length, returned under the
 * fileLength key.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.base.CommandTypeInternal;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.ArrayUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File start
 */
public class GetFileStart extends BaseCommand {

    /**
     * Params key for the name of the file to open; isParameterOK requires it to be a String.
     */
    public static final String KEY_fileName = "fileName";

    public GetFileStart(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        // getBytes replaces characters outside US-ASCII with '?', and a missing name makes
        // getBytes throw.
        String name = (String) params.get(KEY_fileName);
        // file name is sent null-terminated
        byte[] nameBytes = ArrayUtils.contact(name.getBytes(StandardCharsets.US_ASCII), (byte) 0);

        PackageData requestData = new PackageData();
        requestData.addBytes((byte) 0xAA);
        requestData.addBytes((byte) 0x03);
        // inverted command byte
        requestData.addBytes((byte) 0xFC);
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        // The length field counts the terminator: "abc" gives 4, and a 12-byte frame in all (7
        // header bytes, 4 name bytes, 1 CRC).
        requestData.addBytes(BaseCommand.getLittleEndian(nameBytes.length));
        requestData.addBytes(nameBytes);
        requestData.addBytes((byte) CRC8.crc8(requestData.getData()));
        return requestData.getData();
    }

    @Override
    public int getType() {
        return CommandTypeInternal.CMD_GET_FILE_START;
    }

    @Override
    public void onRealParser(PackageData response) {
        byte[] buf = response.buf;
        Map<String, Object> map = new LinkedHashMap<>();
        // getInt reads the first four payload bytes little-endian; a payload shorter than four
        // bytes throws BufferUnderflowException.
        int fileLength = ByteBuffer.wrap(Arrays.copyOfRange(buf, 0, buf.length)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        map.put(CheckmeO2Constants.DataKeys.fileLength, fileLength);
        onComplete(map);
    }

    @Override
    public boolean isParameterOK() {
        return isTypeParameterOK(String.class, params.get(KEY_fileName), KEY_fileName);
    }

    /**
     * Returns a fixed name because 3 matches no CommandType field.
     */
    @Override
    public String getTypeName() {
        return "getFileStart";
    }

}
