package com.ellelor.communication.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** Whether the phone has Bluetooth Low Energy. */
    public static boolean isSupportBLE(Context context) {
        // This checks only that the system feature exists, not whether Bluetooth is switched on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
