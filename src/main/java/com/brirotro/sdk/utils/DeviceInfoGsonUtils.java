package com.brirotro.sdk.utils;

import java.util.Map;

/**
 * Turns a device's extras (its device information) into the JSON text stored under the
 * deviceInfo data key.
 */
public class DeviceInfoGsonUtils {

    public static String toJson(Map<String, Object> deviceInfo) {
        // A null map becomes the text "null".
        return GSON.toJson(deviceInfo);
    }
}
