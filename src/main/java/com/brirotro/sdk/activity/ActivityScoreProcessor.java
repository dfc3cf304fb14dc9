package com.brirotro.sdk.activity;

import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

/**
 * Activity score step of the data chain: samples pass through unchanged.
 */
public class ActivityScoreProcessor extends BaseInterceptor {

    public ActivityScoreProcessor(Device device, boolean flash) {
        super(device, flash);
    }

    @Override
    public SampleData process(SampleData data) {
        // Returns the same instance: the activity score step alters nothing and adds nothing to
        // the sample.
        return data;
    }
}
