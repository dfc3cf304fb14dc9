/*
 * Requests the channel number with a five-slot frame using command 0x59. A 20-byte reply becomes a
 * trimmed string under the key channelNumber, and any other reply goes to onDataParseError.
 */
package com.brirotro.sdk.command4;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取通道号
 */
public class ChannelNumberCommand extends RealCommand {
    public ChannelNumberCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] bytes = new int[5];
        bytes[0] = 0xFF;
        bytes[1] = 0xFE;
        bytes[2] = 0x59;
        initCheckSum(bytes);
        return ByteUtils.intArray2ByteArray(bytes);
    }


    @Override
    public void onResponse(byte[] data) {
        // Only the length and the command byte at index 2 are checked, not the two header bytes.
        // Any 20-byte frame with 0x59 at index 2 is accepted.
        if (data != null && data.length == 20 && (data[2] & 0xFF) == 0x59) {
            Map<String, Object> map = new HashMap<>();
            byte[] nameBytes = new byte[15];
            System.arraycopy(data, 3, nameBytes, 0, 15);
            // Bytes 3 to 17 are decoded with the platform default charset. Trim then strips
            // padding such as trailing spaces or zero bytes, because String.trim drops every char
            // up to U+0020 at either end.
            String channelNumber = new String(nameBytes);
            map.put("channelNumber", channelNumber.trim());
            onComplete(map);
        } else {
            onDataParseError(data);
        }
    }

    @Override
    public int getType() {
        return 1021;
    }

}
