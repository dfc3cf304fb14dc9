package com.brirotro.sdk.interceptor;

import com.brirotro.sdk.common.utils.log.IdentityLogger;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

/**
 * One step of a device's data chain (live or flash). filter hands a sample to process only when
 * accept lets it through; a step that declines passes the sample on as it is.
 */
public abstract class BaseInterceptor implements IdentityLogger {

    public Device device;
    public boolean flash;
    /**
     * Uses the runtime class's simple name, so each subclass logs under its own tag.
     */
    public String tag = getClass().getSimpleName();

    public BaseInterceptor(Device device) {
        this(device, false);
    }

    public BaseInterceptor(Device device, boolean flash) {
        this.device = device;
        this.flash = flash;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * @return the sample for the next step, or null to drop it
     */
    public SampleData filter(SampleData data) {
        // A declined sample is passed on unchanged, not dropped; only process can return null.
        return accept(data) ? process(data) : data;
    }

    public boolean accept(SampleData data) {
        return true;
    }

    public abstract SampleData process(SampleData data);

    public void clear() {
    }

    public void destroy() {
    }
}
