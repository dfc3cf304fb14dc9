/*
 * The static block loads the native library, so it is loaded before any instance's first native
 * call runs.
 */
package com.brirotro.sdk.core.rr;

import com.brirotro.sdk.jni.NativeLoader;
import com.brirotro.sdk.model.SampleData;

/**
 * Native respiration-rate algorithm used by RrInterceptor.
 */
public class NewRR {
    static {
        NativeLoader.load();
    }

    public native void setEcgSamplingFrequency(int frequency);

    public native void useLegacyProtocol();

    public native int getLastRR();

    public native float calculateRR(float accAccuracy, SampleData data, int samplingMultiple);

    public native void update();

    public native void release();
}
