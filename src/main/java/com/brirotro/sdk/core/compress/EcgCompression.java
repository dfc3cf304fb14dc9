/*
 * Static native ECG compression that takes a software version, with a matching decompression.
 */
package com.brirotro.sdk.core.compress;

import com.brirotro.sdk.jni.NativeLoader;

public class EcgCompression {
    static {
        NativeLoader.load();
    }

    public static native int[] compression_data(int[] rawData, int softVersion);

    public static native int[] decompression_data(int[] raw);
}
