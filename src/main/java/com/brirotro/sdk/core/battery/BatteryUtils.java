/*
 * Native battery percentage from voltage, charge status and the previously reported percentage.
 */
package com.brirotro.sdk.core.battery;

import com.brirotro.sdk.jni.NativeLoader;
import com.brirotro.sdk.model.BatteryInfo;

public class BatteryUtils {
    static {
        NativeLoader.load();
    }

    public static native int calculatePercentage(int voltage, BatteryInfo.ChargeStatus status, int previousPercentage);
}
