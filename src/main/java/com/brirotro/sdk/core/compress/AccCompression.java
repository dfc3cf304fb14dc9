/*
 * Static native compression and decompression of packed accelerometer int buffers.
 */
package com.brirotro.sdk.core.compress;

import com.brirotro.sdk.jni.NativeLoader;

public class AccCompression {
    static {
        NativeLoader.load();
    }

    public static native int[] compression_ACC_data(int[] unPackBuffer);

    public static native int[] decompression_ACC_data(int[] packBuffer);
}
