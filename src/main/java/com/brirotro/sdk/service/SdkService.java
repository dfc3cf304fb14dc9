package com.brirotro.sdk.service;

/**
 * The SDK service that the logged-in component hands out through
 * {@link com.brirotro.sdk.entrypoint.SdkEntryPoint}, built from its configuration.
 */
public class SdkService {
    private final SdkServiceConfig config;

    /**
     * getConfig returns this same instance; the service holds no other state.
     */
    public SdkService(SdkServiceConfig config) {
        this.config = config;
    }

    public SdkServiceConfig getConfig() {
        return config;
    }
}
