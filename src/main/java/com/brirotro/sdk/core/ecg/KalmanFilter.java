package com.brirotro.sdk.core.ecg;

import com.brirotro.sdk.jni.NativeLoader;

public class KalmanFilter {
    static {
        NativeLoader.load();
    }

    /**
     * @param src     - the ECG data which to be filtered
     * @param is_fast - no padding
     */
    public static native float[] filterEcg(float[] src, boolean is_fast);

}
