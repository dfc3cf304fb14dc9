package com.brirotro.sdk.utils;

import android.content.Context;
import android.os.BatteryManager;

/**
 * The phone's own battery, for event records.
 */
public class BatteryUtils {

    /**
     * @return the charge in percent, or null when the phone does not tell
     */
    public static Integer getBatteryLevel(Context context) {
        BatteryManager manager = context == null ? null : (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager == null) {
            return null;
        }
        int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return level == Integer.MIN_VALUE ? null : level;
    }
}
