package com.brirotro.sdk.utils;

import android.content.Context;
import android.os.BatteryManager;

/**
 * Battery state of the phone the SDK runs on.
 */
public class BatteryUtils {

    /**
     * Remaining charge of the phone's battery in percent, or null when the system does not report
     * it.
     */
    public static Integer getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager == null) {
            return null;
        }
        // getIntProperty returns Integer.MIN_VALUE when the property is not supported.
        int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // That sentinel becomes null; otherwise the percentage is returned, e.g. 87.
        return level == Integer.MIN_VALUE ? null : level;
    }
}
