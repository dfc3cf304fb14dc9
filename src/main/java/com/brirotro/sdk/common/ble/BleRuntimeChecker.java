/*
 * Runs Bluetooth LE readiness checks in a fixed order and stops at the first one that fails. The
 * order is the hardware feature, then the checks for the running API level, then whether the
 * default adapter exists and is enabled. Below API 31 the level checks are BLUETOOTH,
 * BLUETOOTH_ADMIN and BleRuntimeChecker23's location checks; from 31 they are whatever
 * BleRuntimeChecker31 returns. All codes are plain ints, so one result from checkBleRuntime can go
 * to any predicate here or in BleRuntimeChecker23.
 */
package com.brirotro.sdk.common.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks that Bluetooth LE can be used now. checkBleRuntime answers CHECK_RESULT_OK or the code of
 * the first check that fails; the has/is methods tell whether a given code passes one check.
 */
public class BleRuntimeChecker {

    public static final int CHECK_RESULT_OK = 0;
    public static final int NOT_SUPPORT_BLE = 1001;
    public static final int NO_BLUETOOTH_PERMISSION = 1002;
    public static final int NO_BLUETOOTH_ADMIN_PERMISSION = 1003;
    public static final int BLUETOOTH_NOT_AVAILABLE = 1004;
    public static final int BLUETOOTH_NOT_ENABLED = 1005;

    public static int checkBleRuntime(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return NOT_SUPPORT_BLE;
        }
        // API 31 is Android 12, where the legacy install-time Bluetooth permissions no longer
        // govern scanning, so that branch hands every permission check to BleRuntimeChecker31.
        if (Build.VERSION.SDK_INT < 31) {
            if (!granted(context, Manifest.permission.BLUETOOTH)) {
                return NO_BLUETOOTH_PERMISSION;
            }
            if (!granted(context, Manifest.permission.BLUETOOTH_ADMIN)) {
                return NO_BLUETOOTH_ADMIN_PERMISSION;
            }
            int code = BleRuntimeChecker23.check(context);
            if (code != CHECK_RESULT_OK) {
                return code;
            }
        } else {
            int code = BleRuntimeChecker31.check(context);
            if (code != CHECK_RESULT_OK) {
                return code;
            }
        }
        // The adapter is read only after every permission check passes; getDefaultAdapter gives
        // null on hardware with no Bluetooth adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return BLUETOOTH_NOT_AVAILABLE;
        }
        if (!adapter.isEnabled()) {
            return BLUETOOTH_NOT_ENABLED;
        }
        return CHECK_RESULT_OK;
    }

    /**
     * Passes this process's own pid and uid, so the answer is this app's grant, not a caller's.
     */
    static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each predicate compares with a single code, so it is true for any other result, including
     * checks that never ran. Example: 1002 gives isSupportBLE true and hasBluetoothPermission
     * false.
     */
    public static boolean isSupportBLE(int code) {
        return code != NOT_SUPPORT_BLE;
    }

    public static boolean hasBluetoothPermission(int code) {
        return code != NO_BLUETOOTH_PERMISSION;
    }

    public static boolean hasBluetoothAdminPermission(int code) {
        return code != NO_BLUETOOTH_ADMIN_PERMISSION;
    }

    public static boolean isBluetoothAvailable(int code) {
        return code != BLUETOOTH_NOT_AVAILABLE;
    }

    public static boolean isBluetoothEnable(int code) {
        return code != BLUETOOTH_NOT_ENABLED;
    }
}
