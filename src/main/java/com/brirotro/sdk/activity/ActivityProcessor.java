package com.brirotro.sdk.activity;

import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

/**
 * Activity step of the data chain: samples pass through unchanged.
 */
public class ActivityProcessor extends BaseInterceptor {

    public ActivityProcessor(Device device, boolean flash) {
        super(device, flash);
    }

    @Override
    public SampleData process(SampleData data) {
        // Returns the same instance, so later steps in the chain see this sample unchanged.
        return data;
    }
}
