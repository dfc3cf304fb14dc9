/*
 * Holds one flag for the location grant, false unless set; setAllow returns this so calls can be
 * chained.
 */
package com.brirotro.sdk.open.config;

/**
 * Whether the location grant is allowed.
 */
public class LocationGrantConfig {

    public boolean allow;

    public LocationGrantConfig() {
    }

    public LocationGrantConfig(boolean allow) {
        this.allow = allow;
    }

    public LocationGrantConfig setAllow(boolean allow) {
        this.allow = allow;
        return this;
    }
}
