/*
 * Static native zero-phase filtfilt over a double array, taking an extra integer argument.
 */
package com.brirotro.sdk.core.audio;

import com.brirotro.sdk.jni.NativeLoader;

public class HighPassFilter {
    static {
        NativeLoader.load();
    }


    public static native double[] filtfilt(double[] rriData, int plotn);
}
