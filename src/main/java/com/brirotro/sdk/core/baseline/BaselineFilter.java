/*
 * Static native baseline filter that maps one double array to another.
 */
package com.brirotro.sdk.core.baseline;

import com.brirotro.sdk.jni.NativeLoader;

public class BaselineFilter {

    static {
        NativeLoader.load();
    }

    public BaselineFilter() {

    }

    public static native double[] filter(double[] src);

}
