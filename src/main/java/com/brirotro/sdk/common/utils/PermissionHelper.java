/*
 * Reports whether this process holds a permission.
 */
package com.brirotro.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        // Checks against the current process's pid and uid; a null context counts as not granted.
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
