/*
 * Static native atrial-fibrillation and pause detection over RR-interval arrays, each with its own
 * init taking a path and a parameter string.
 */
package com.brirotro.sdk.core.afib;

import com.brirotro.sdk.jni.NativeLoader;

public class AfibDetector {
    static {
        NativeLoader.load();
    }

    public static native int afib_init(String path, String params);

    public static native int afib_predict(double[] src);

    public static native int[] detectAfib(double[] rriData);


    public static native int pause_init(String path, String params);

    public static native int pause_predict(double[] rriData);

    public AfibDetector() {

    }

}
