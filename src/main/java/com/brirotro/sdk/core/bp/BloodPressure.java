/*
 * Loads the native library once, when the class is first used. It then offers three static native
 * calls that take the same ECG, time and three-axis motion arrays plus scaling settings.
 */
package com.brirotro.sdk.core.bp;

import com.brirotro.sdk.jni.NativeLoader;

/**
 * Native blood-pressure estimation used by BrirotroLibrary.
 */
public class BloodPressure {
    static {
        NativeLoader.load();
    }

    public static native BP_Result estimate_bp_new(int magnification, int acc_accuracy, int[][] ecg, int[][] times, int[][] x, int[][] y, int[][] z);

    public static native int[] estimate_bp(int magnification, int acc_accuracy, int[][] ecg, int[][] times, int[][] x, int[][] y, int[][] z);

    /**
     * Also takes a measured systolic and diastolic reading and body data, and returns nothing.
     */
    public static native void init_calibrate(int magnification, int acc_accuracy, int[][] ecg,
                                             int[][] times, int[][] x, int[][] y, int[][] z,
                                             int bp_sys, int bp_dia, int age, int gender, int ethnicity, int height, int weight);
}
