package com.brirotro.sdk.common.ble;

/**
 * Location codes, checked from API 23.
 */
public class BleRuntimeChecker23 {

    /**
     * Continues the shared code range after 1007; no two checkers may reuse a value.
     */
    public static final int NO_LOCATION_PERMISSION = 1008;
    public static final int LOCATION_NOT_ENABLED = 1009;

    public static boolean hasLocationPermission(int code) {
        return code != NO_LOCATION_PERMISSION;
    }

    public static boolean isLocationEnable(int code) {
        return code != LOCATION_NOT_ENABLED;
    }
}
