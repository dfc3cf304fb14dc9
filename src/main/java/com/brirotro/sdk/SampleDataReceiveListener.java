/*
 * Holds one sample-data callback with an empty default body, so implementers override it only when
 * they handle samples.
 */
package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

public abstract interface SampleDataReceiveListener {
    default public void onReceiveSampleData(Device device, boolean flash,
                                            SampleData data) {
    }
}
