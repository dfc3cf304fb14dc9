/*
 * Pairs a sample with the device it came from in one serializable holder; neither reference is
 * checked for null.
 */
package com.brirotro.sdk.open;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

import java.io.Serializable;

/**
 * Provide a mapping from SampleData to Device
 */
public class SimpleData implements Serializable {

    public SampleData data;
    public Device device;

    public SimpleData(SampleData data, Device device) {
        this.data = data;
        this.device = device;
    }
}
