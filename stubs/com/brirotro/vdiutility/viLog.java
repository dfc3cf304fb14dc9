package com.brirotro.vdiutility;

import android.util.Log;

/**
 * Stands for the log helper of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it): debug lines go to logcat.
 */
public final class viLog {

    private viLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
