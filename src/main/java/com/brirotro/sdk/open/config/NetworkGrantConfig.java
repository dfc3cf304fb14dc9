/*
 * Holds one network-grant flag, false by default; setAllow returns the same object for chaining.
 */
package com.brirotro.sdk.open.config;

/**
 * Whether the network grant is allowed.
 */
public class NetworkGrantConfig {

    public boolean allow;

    public NetworkGrantConfig() {
    }

    public NetworkGrantConfig(boolean allow) {
        this.allow = allow;
    }

    public NetworkGrantConfig setAllow(boolean allow) {
        this.allow = allow;
        return this;
    }
}
