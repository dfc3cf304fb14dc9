/*
 * Supplies the location step that checkBleRuntime runs below API 31, after both legacy Bluetooth
 * permissions pass. It checks the fine-location grant first, then whether location is switched on,
 * and returns the first failing code. Its codes 1008 and 1009 sit beside the base class's, so one
 * checkBleRuntime result also fits these predicates.
 */
package com.brirotro.sdk.common.ble;

import android.Manifest;
import android.content.Context;

import com.brirotro.sdk.common.utils.GPSUtils;

/**
 * Location codes, checked from API 23 up to 30, where a scan finds nothing without them.
 */
public class BleRuntimeChecker23 {

    public static final int NO_LOCATION_PERMISSION = 1008;
    public static final int LOCATION_NOT_ENABLED = 1009;

    static int check(Context context) {
        if (!BleRuntimeChecker.granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return NO_LOCATION_PERMISSION;
        }
        if (!GPSUtils.isLocationEnabled(context)) {
            return LOCATION_NOT_ENABLED;
        }
        return BleRuntimeChecker.CHECK_RESULT_OK;
    }

    public static boolean hasLocationPermission(int code) {
        return code != NO_LOCATION_PERMISSION;
    }

    public static boolean isLocationEnable(int code) {
        return code != LOCATION_NOT_ENABLED;
    }
}
