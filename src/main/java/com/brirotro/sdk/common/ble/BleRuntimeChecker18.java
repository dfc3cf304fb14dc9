/*
 * Turns a check result code into yes/no answers about storage.
 */
package com.brirotro.sdk.common.ble;

/**
 * Storage codes, checked on API 18 and below.
 */
public class BleRuntimeChecker18 {

    public static final int SDCARD_NOT_AVAILABLE = 1006;
    public static final int NO_SDCARD_PERMISSION = 1007;

    /**
     * Any code other than SDCARD_NOT_AVAILABLE, including codes from other checks, counts as
     * available.
     */
    public static boolean isSDCardAvailable(int code) {
        return code != SDCARD_NOT_AVAILABLE;
    }

    public static boolean hasSDCardPermission(int code) {
        return code != NO_SDCARD_PERMISSION;
    }
}
