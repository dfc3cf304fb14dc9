package com.brirotro.sdk.interceptor;

import com.brirotro.sdk.model.SampleData;

/**
 * One sample as an event-bus message, the form the calibration helpers subscribe to.
 */
public class SampleWrapper {
    /**
     * Public and mutable: DataHandler.post fills it just before posting.
     */
    public SampleData sample;
}
