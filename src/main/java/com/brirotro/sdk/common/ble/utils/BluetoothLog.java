/*
 * Forwards each Bluetooth log call, whether it carries a message or a throwable, to the LogUtils
 * method of the same level. The BLE code therefore logs through one place, and nothing is added or
 * filtered here.
 */
package com.brirotro.sdk.common.ble.utils;

import com.brirotro.sdk.common.utils.log.LogUtils;

public class BluetoothLog {

    public static void d(String message) {
        LogUtils.d(message);
    }

    public static void e(String message) {
        LogUtils.e(message);
    }

    public static void i(String message) {
        LogUtils.i(message);
    }

    public static void v(String message) {
        LogUtils.v(message);
    }

    public static void w(String message) {
        LogUtils.w(message);
    }

    public static void e(Throwable tr) {
        LogUtils.e(tr);
    }

    public static void w(Throwable tr) {
        LogUtils.w(tr);
    }
}
