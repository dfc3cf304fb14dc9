/*
 * Checks the two Bluetooth runtime permissions and reports the first one missing as a code.
 */
package com.brirotro.sdk.common.ble;

import android.Manifest;
import android.content.Context;

/**
 * Bluetooth scan and connect permission codes, checked from API 31.
 */
public class BleRuntimeChecker31 {

    public static final int NO_BLUETOOTH_SCAN_PERMISSION = 1010;
    public static final int NO_BLUETOOTH_CONNECT_PERMISSION = 1011;

    /**
     * Scan permission is checked first, so with both missing the result is 1010; with both granted
     * it is BleRuntimeChecker.CHECK_RESULT_OK.
     */
    static int check(Context context) {
        if (!BleRuntimeChecker.granted(context, Manifest.permission.BLUETOOTH_SCAN)) {
            return NO_BLUETOOTH_SCAN_PERMISSION;
        }
        if (!BleRuntimeChecker.granted(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            return NO_BLUETOOTH_CONNECT_PERMISSION;
        }
        return BleRuntimeChecker.CHECK_RESULT_OK;
    }

    /**
     * Meant for codes from check; any code but 1010 means the scan permission is present.
     */
    public static boolean hasBluetoothScanPermission(int code) {
        return code != NO_BLUETOOTH_SCAN_PERMISSION;
    }

    public static boolean hasBluetoothConnectPermission(int code) {
        return code != NO_BLUETOOTH_CONNECT_PERMISSION;
    }
}
