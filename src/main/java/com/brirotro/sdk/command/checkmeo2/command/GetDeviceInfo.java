/*
 * Requests device information with a payload-free frame for command 0x14 and reads the reply
 * payload as JSON text into an insertion-ordered map. That map, without its CurState entry, is the
 * completion result.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.base.RawCommandType;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Getting device information.
 */
public class GetDeviceInfo extends BaseCommand {
    public GetDeviceInfo(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return RawCommandType.CMD_GET_DEVICE_INFO;
    }

    @Override
    public byte[] getRequestData() {
        PackageData requestData = new PackageData();
        requestData.addBytes((byte) 0xAA);
        requestData.addBytes((byte) 0x14);
        // inverted command byte
        requestData.addBytes((byte) 0xEB);
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes(BaseCommand.getLittleEndian(0x00));
        requestData.addBytes((byte) CRC8.crc8(requestData.getData()));
        return requestData.getData();
    }

    @Override
    public void onRealParser(PackageData response) {
        // The payload bytes are decoded with the platform default charset and trimmed before
        // parsing.
        String string = new String(response.buf).trim();
        Map map;
        try {
            map = (Map) GSON.fromJson(string
                    , new TypeToken<LinkedHashMap<String, Object>>() {
                    }.getType());
            // CurState is removed so it never reaches the caller.
            if (map.containsKey("CurState")) {
                map.remove("CurState");
            }
            onComplete(map);
        } catch (Exception e) {
            // Any exception while parsing or reading the map is logged and reported as error 3200,
            // with the raw JSON text appended to the message.
            LogUtils.e("RealCommand"
                    , e, LogCommon.getPrefix(device) + ", " + "error: ");
            onError(3200, e.getMessage() + ", json str: " + string);
        }
    }

}
