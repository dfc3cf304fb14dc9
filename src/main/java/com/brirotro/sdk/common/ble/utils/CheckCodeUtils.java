/*
 * Static gates that pass an int code unchanged to the BLE runtime checkers, choosing the checker
 * by API level. Checks that do not apply to the running platform return true without calling any
 * checker. The storage permission check runs only up to API 18, the location checks from API 23,
 * and the connect and scan permission checks from API 31. The remaining checks delegate to
 * BleRuntimeChecker or BleRuntimeChecker18 on every level.
 */
package com.brirotro.sdk.common.ble.utils;

import android.os.Build;

import androidx.annotation.Keep;

import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.BleRuntimeChecker18;
import com.brirotro.sdk.common.ble.BleRuntimeChecker23;
import com.brirotro.sdk.common.ble.BleRuntimeChecker31;

/**
 * Keep tells code shrinking to retain this class and its members even when nothing in the app
 * references them directly.
 */
@Keep
public class CheckCodeUtils {
    /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒSDCard
     * @param code
     * @return
     */
    public static boolean hasSDCardPermission(int code) {
        // Up to and including API 18 the check goes to BleRuntimeChecker18; from API 19 on it is
        // treated as granted.
        if (Build.VERSION.SDK_INT <= 18)
            return BleRuntimeChecker18.hasSDCardPermission(code);
        else
            return true;
    }

    /**
     * SDCard æ˜¯å¦å¯ç”¨
     * @return
     */
    public static boolean isSDCardAvailable(int code) {
        // Unlike hasSDCardPermission, this calls BleRuntimeChecker18 on every API level.
        return BleRuntimeChecker18.isSDCardAvailable(code);
    }

    /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒå®šä½æƒé™
     *
     * @param code
     * @return  [ä¸å¼ºæ£€]
     */
    public static boolean hasLocationPermission(int code) {
        // Before API 23 the location permission, like the location service check below, is treated
        // as granted.
        if (Build.VERSION.SDK_INT >= 23)
            return BleRuntimeChecker23.hasLocationPermission(code);
        else
            return true;
    }

    /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒå®šä½æœåŠ¡
     * @return  [ä¸å¼ºæ£€]
     */
    public static boolean isLocationEnable(int code) {
        if (Build.VERSION.SDK_INT >= 23)
            return BleRuntimeChecker23.isLocationEnable(code);
        else
            return true;
    }

    /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒè“ç‰™æƒé™ api31 ADMIN
     *
     * @param code
     * @return  [å¼ºæ£€]
     */
    public static boolean hasBluetoothAdminPermission(int code) {
        return BleRuntimeChecker.hasBluetoothAdminPermission(code) ;
    }

        /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒè“ç‰™æƒé™ api31 Connect
     * @param code
     * @return  [å¼ºæ£€]
     */
    public static boolean hasBluetoothConnectPermission(int code) {
        // Before API 31 the connect permission counts as granted, and the scan check below follows
        // the same rule.
        if (Build.VERSION.SDK_INT >= 31)
            return BleRuntimeChecker31.hasBluetoothConnectPermission(code);
        else
            return true;
    }

    /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒè“ç‰™æƒé™ api31 Scan
     * @param code
     * @return  [å¼ºæ£€]
     */
    public static boolean hasBluetoothScanPermission(int code) {
        if (Build.VERSION.SDK_INT >= 31)
            return BleRuntimeChecker31.hasBluetoothScanPermission(code);
        else
            return true;
    }

    /**
     * è®¾å¤‡æ˜¯å¦æ”¯æŒè“ç‰™æƒé™
     * @param code
     * @return   [å¼ºæ£€]
     */
    public static boolean hasBluetoothPermission(int code) {
        return BleRuntimeChecker.hasBluetoothPermission(code);
    }

    /**
     * [å¼ºæ£€]è®¾å¤‡æ˜¯å¦æ”¯æŒè“ç‰™
     * @param code
     * @return
     */
    public static boolean isSupportBLE(int code) {
        return BleRuntimeChecker.isSupportBLE(code);
    }

    /**
     * [å¼ºæ£€]è®¾å¤‡æ˜¯å¦æ‰“å¼€è“ç‰™
     * @param code
     * @return
     */
    public static boolean isBluetoothEnable(int code) {
        return BleRuntimeChecker.isBluetoothEnable(code);
    }

    /**
     * [å¼ºæ£€]æ˜¯å¦æœ‰å¯ç”¨çš„è“ç‰™
     * @param code
     * @return
     */
    public static boolean isBluetoothAvailable(int code) {
        return BleRuntimeChecker.isBluetoothAvailable(code);
    }
}
