/*
 * Wraps one native QRS/heart-rate instance created when the object is built. Each calculate and
 * denoise call forwards that instance id to the matching native function. clear() replaces the id
 * with the one hr_clear returns.
 */
package com.brirotro.sdk.core.qrs;

import com.brirotro.sdk.jni.NativeLoader;

public class QRSDetector {
    static {
        NativeLoader.load();
    }

    public static final String TAG = "QRSDetector";
    public long instanceId = -1;

    public QRSDetector() {
        // The constructor creates the native instance, so an explicit init() call would create
        // another and overwrite the id.
        init();
    }


    public void init() {
        instanceId = hr_create();
    }


    public QRSResult calculate(int[] raw_data, int double_growth, int size) {
        return hr_calculate(instanceId, raw_data, double_growth, size);
    }

    public QRSResult calculateNew(int[] raw_data, boolean sampling_rate) {
        return hr_calculate_new(instanceId, raw_data, sampling_rate);
    }

    public int[] denoise(int[] raw_data, int size) {
        return hr_denoise(instanceId, raw_data, size);
    }

    public void destroy() {
        hr_destroy(instanceId);
    }

    public void clear() {
        // Stores the returned id, so later calls use whatever instance the native reset hands
        // back.
        instanceId = hr_clear(instanceId);
    }

    public native QRSResult hr_calculate(long instance_id, int[] raw_data, int double_growth, int sfreq);

    public native QRSResult hr_calculate_new(long instance_id, int[] raw_data, boolean double_growth);

    public native long hr_create();

    public native void hr_destroy(long instance_id);

    public native long hr_clear(long instance_id);

    public native int[] hr_denoise(long instance_id, int[] raw_data, int plotn);
}
