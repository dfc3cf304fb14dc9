package com.brirotro.sdk.align;

import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

/**
 * Alignment step of the data chain: samples pass through unchanged.
 */
public class AlignProcessor extends BaseInterceptor {

    public AlignProcessor(Device device, boolean flash) {
        super(device, flash);
    }

    @Override
    public SampleData process(SampleData data) {
        // Returns the same instance, so samples reach later steps without any alignment applied.
        return data;
    }
}
