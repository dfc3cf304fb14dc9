/*
 * Declares static native entry points for activity detection and posture calibration. The static
 * block calls NativeLoader.load() when the class is initialized, so it runs before any of these
 * native methods can be invoked.
 */
package com.brirotro.sdk.core.activity;

import com.brirotro.sdk.jni.NativeLoader;

public class ActivityDetector {
    static {
        NativeLoader.load();
    }

    public static native boolean detectActivity(float[] preAccX, float[] preAccY, float[] preAccZ, short[] preAcc);

    public static native ActivityResult detectActivityNew(double ecgCv2Var, double[] rriList, double[] xData, double[] yData, int accDataLength, int accDataRate);

    /**
     * 姿态标定
     */
    public static native double calibration

            (double[] xData,

             double[] yData,

             double[] zData,

             int accDataLength,

             int accDataRate);
}
