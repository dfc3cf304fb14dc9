/*
 * Fetches one chunk of a file read from the device. The caller's packageNumber goes into the
 * frame's package-number field with an empty payload, and the reply payload comes back undecoded
 * under the payload key.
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

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Getting file data
 */
public class GetFileData extends BaseCommand {

    /**
     * Params key for the chunk index, given as an Integer.
     */
    public static final String KEY_packageNumber = "packageNumber";

    public GetFileData(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return CommandTypeInternal.CMD_GET_FILE_DATA;
    }

    @Override
    public byte[] getRequestData() {
        // Unboxing throws if the key is absent, so the parameter has to be present before the
        // frame is built.
        Integer pn = (Integer) params.get(KEY_packageNumber);
        PackageData requestData = new PackageData();
        requestData.addBytes((byte) 0xAA);
        requestData.addBytes((byte) 0x04);
        // inverted command byte
        requestData.addBytes((byte) 0xFB);
        // Only the low 16 bits are sent, so an index of 65536 goes out as 0.
        requestData.addBytes(BaseCommand.getLittleEndian(pn.intValue()));
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes((byte) CRC8.crc8(requestData.getData()));
        return requestData.getData();
    }

    @Override
    public void onRealParser(PackageData response) {
        byte[] buf = response.buf;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(CheckmeO2Constants.DataKeys.payload, buf);
        onComplete(map);
    }

    @Override
    public boolean isParameterOK() {
        // Accepts the value whether it is checked as a boxed Integer or as a primitive int.
        return isTypeParameterOK(Integer.class, params.get(KEY_packageNumber), KEY_packageNumber)
                || isTypeParameterOK(int.class, params.get(KEY_packageNumber), KEY_packageNumber);
    }

    /**
     * Returns a fixed name because 0x04 matches no CommandType field.
     */
    @Override
    public String getTypeName() {
        return "getFileData";
    }
}
