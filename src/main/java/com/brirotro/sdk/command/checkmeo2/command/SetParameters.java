/*
 * Builds the set-parameters request (command 0x16), whose payload is a JSON text object rather
 * than fixed binary fields. The device time is always included, while SetOxiThr, SetMotor and
 * SetPedtar are added only when present. isParameterOK checks the value types that the casts in
 * getRequestData rely on. The frame then ends with a CRC8 over the header, length and payload.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.checkmeo2.PackageData;
import com.brirotro.sdk.command.checkmeo2.base.BaseCommand;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.DateFormat;

import java.nio.charset.StandardCharsets;

/**
 * 设置设备参数
 * 0x16
 */
public class SetParameters extends BaseCommand {
    public static final String KEY_SetTIME = "SetTIME";
    public static final String KEY_SetOxiThr = "SetOxiThr";
    public static final String KEY_SetMotor = "SetMotor";
    public static final String KEY_SetPedtar = "SetPedtar";

    public SetParameters(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public byte[] getRequestData() {
        JsonObject jsonObject = new JsonObject();
        // SetTIME must be present, because it is cast to long and a null would throw. It is sent
        // as text in the form yyyy-MM-dd,HH:mm:ss.
        jsonObject.addProperty(KEY_SetTIME, DateFormat.format((long) params.get(KEY_SetTIME), "yyyy-MM-dd,HH:mm:ss"));
        if (params.get(KEY_SetOxiThr) != null) {
            // Integer values are sent as JSON strings, so SetMotor 3 becomes "SetMotor":"3" rather
            // than a number.
            jsonObject.addProperty(KEY_SetOxiThr, ((Integer) params.get(KEY_SetOxiThr)).toString());
        }
        if (params.get(KEY_SetMotor) != null) {
            jsonObject.addProperty(KEY_SetMotor, ((Integer) params.get(KEY_SetMotor)).toString());
        }
        if (params.get(KEY_SetPedtar) != null) {
            jsonObject.addProperty(KEY_SetPedtar, ((Integer) params.get(KEY_SetPedtar)).toString());
        }
        String json = new Gson().toJson(jsonObject);
        byte[] data = json.getBytes(StandardCharsets.US_ASCII);
        // The length field below uses the array returned by this call, so whatever the call adds
        // to the ASCII text is counted as payload.
        data = ArrayUtils.contact(data, (byte) 0x00);

        PackageData packageData = new PackageData();
        packageData.addBytes((byte) 0xaa); // 帧头
        packageData.addBytes((byte) getType()); // 命令
        packageData.addBytes((byte) ~getType()); // 命令取反
        packageData.addBytes(getLittleEndian(0)); // 包序号
        packageData.addBytes(getLittleEndian(data.length)); // 长度
        packageData.addBytes(data);
        packageData.addBytes((byte) CRC8.crc8(packageData.getData()));
        return packageData.getData();
    }

    @Override
    public boolean isParameterOK() {
        // SetTIME is checked without the trailing false argument. The three integer keys are
        // checked with false and are null-checked before use in getRequestData.
        return isTypeParameterOK(Long.class, params.get(KEY_SetTIME), KEY_SetTIME)
                && isTypeParameterOK(Integer.class, params.get(KEY_SetOxiThr), KEY_SetOxiThr, false)
                && isTypeParameterOK(Integer.class, params.get(KEY_SetMotor), KEY_SetMotor, false)
                && isTypeParameterOK(Integer.class, params.get(KEY_SetPedtar), KEY_SetPedtar, false);
    }
}
