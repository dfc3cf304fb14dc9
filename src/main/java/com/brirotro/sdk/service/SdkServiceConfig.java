package com.brirotro.sdk.service;

import javax.inject.Inject;

/**
 * Configuration from which {@link com.brirotro.sdk.di.SdkModule} builds the {@link SdkService}.
 */
public class SdkServiceConfig {
    @Inject
    public SdkServiceConfig() {
    }
}
