/*
 * Sends a fixed request frame and turns the device's reply into a map passed to onComplete. The
 * map holds number, plus totalNumber and seconds for the longer layout. onResponse chooses the
 * reply layout for each device. Either parser sends a reply with the wrong length or a third byte
 * other than 0x08 to onDataParseError.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 固化数据条数获取
 */
public class CheckFlashDataStatusCommand extends RealCommand {

    public CheckFlashDataStatusCommand(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        // The frame opens with 0xFF 0xFE like the other fixed-frame RealCommand requests in this
        // package; the third value, 0x0D here, is what sets it apart from theirs (0x06, 0x09).
        int[] command = new int[]{0xFF, 0xFE, 0x0D, 0x00, 0x00};
        RealCommand.initCheckSum(command);
        return ByteUtils.intArray2ByteArray(command);
    }

    @Override
    public void onResponse(byte[] response) {
        LogUtils.d("CheckFlashDataStatus: fwVersion= " + DeviceInfoUtils.getFwVersion(device));
        // Devices flagged by ReadHelper.isOldAck get the 7-byte count layout. So do devices whose
        // firmware compares below 1.2.1.0027, for example 1.2.1.0026. All others get the 17-byte
        // layout.
        if (ReadHelper.isOldAck(device) || VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "1.2.1.0027") < 0) {
            parseCountRecord(response);
        } else {
            parseTimeRecord(response);
        }
    }

    public final void parseTimeRecord(byte[] response) {
        // null is tested first, so the length and index checks never touch a null array.
        if (null == response || response.length != 17 || response[2] != 0x08) {
            onDataParseError(response);
        } else {
            Map<String, Object> map = new HashMap<>();
            // Each value is built from four bytes by TimeUtils.bytes2Time: number from bytes 7 to
            // 10, totalNumber from 3 to 6, seconds from 11 to 14. Bytes 15 and 16 are not read.
            long number = TimeUtils.bytes2Time(response[7], response[8], response[9], response[10]);
            long totalNumber = TimeUtils.bytes2Time(response[3], response[4], response[5], response[6]);
            long seconds = TimeUtils.bytes2Time(response[11], response[12], response[13], response[14]);
            map.put("number", number);
            map.put("totalNumber", totalNumber);
            map.put("seconds", seconds);
            onComplete(map);
        }
    }

    public final void parseCountRecord(byte[] response) {
        if (null == response || response.length != 7 || response[2] != 0x08) {
            onDataParseError(response);
        } else {
            Map<String, Object> map = new HashMap<>();
            // Big-endian 16-bit count from bytes 3 and 4. Each byte is masked with 0xFF so a byte
            // above 0x7F is not sign-extended. For example, 0x01 0x2C gives 256 + 44 = 300.
            long number = ((long) response[3] & 0xFF) << 8;
            number |= response[4] & 0xFF;
            map.put("number", number);
            onComplete(map);
        }
    }

    @Override
    public int getType() {
        return 1001;
    }
}
