/*
 * Reads the device info string through ReadHelper instead of writing request bytes. It splits the
 * string on semicolons into fields keyed by DeviceInfoKey, keeps the raw string under "info", and
 * for one model removes the acc sampling frequency before completing. normalizeDeviceInfo is
 * static, so it can be applied to any map of parsed info.
 */
package com.brirotro.sdk.command;

import androidx.annotation.NonNull;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;

public class ReadDeviceInfoCommand extends RealCommand {
    public ReadDeviceInfoCommand(@NonNull Device device, @NonNull CommandRequest commandArg, @NonNull Callback callback) {
        super(device, commandArg, callback);
    }

    /**
     * The constants are in the same order as the fields in the reply, and each constant's name
     * string is used as its map key.
     */
    public enum DeviceInfoKey {
        manufacturer,
        model,
        ecgSamplingFrequency,
        encryption,
        magnification,
        hasHR,
        accSamplingFrequency,
        accSamplingAccuracy;

        DeviceInfoKey() {
        }
    }

    /**
     * Works in place on the given map. The model lookup reads the parsed entries, and any "info"
     * value must be a String or the cast throws.
     */
    public static void normalizeDeviceInfo(Map<String, Object> data) {
        DeviceModel model = DeviceInfoUtils.getModelFromVivalinkEcgDeviceInfo(data);
        if (DeviceInfoUtils.isVV330_1(model)) {
            // vv330-1: drop the acc sampling frequency from the parsed info
            data.remove(DeviceInfoKey.accSamplingFrequency.toString());
            if (data.get("info")!=null){
                String info = (String) data.get("info");
                // Removes every occurrence of "250Hz;" from the raw string so that it agrees with
                // the removed key.
                info = info.replace("250Hz;", "");
                data.put("info", info);
            }
        }
    }

    @Override
    public void doWriteCharacter() {
        // Replaces the base write entirely; the read goes through ReadHelper with this command
        // passed along.
        ReadHelper.getInstance().readDeviceInfo(device, this);
    }

    @Override
    public void onResponse(byte[] data) {
        try {
            // Decoded with the platform default charset. Null data throws here and is caught, so
            // it ends in onDataParseError.
            String value = new String(data);
            String[] vals = value.split(";");
            Map<String, Object> result = new HashMap<>();
            // Fields are matched to keys by position: "a;b;c" fills only manufacturer, model and
            // ecgSamplingFrequency. Fields past the eighth get no key but still appear in "info".
            for (int it1 = 0; it1 < vals.length && it1 < DeviceInfoKey.values().length; it1++) {
                result.put(DeviceInfoKey.values()[it1].toString(), vals[it1]);
            }
            result.put("info", value);
            // 移除vivalink 没有硬件支持的属性值
            normalizeDeviceInfo(result);
            onComplete(result);
        } catch (Exception e) {
            onDataParseError(data);
        }
    }


    @Override
    public void parseResponse(byte[] data) {
        if (data != null) {
            parse(data);
        }
    }

    @Override
    public byte[] getRequestData() {
        return null;
    }

    @Override
    public int getType() {
        return 1018;
    }
}
