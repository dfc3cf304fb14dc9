package com.brirotro.sdk.resource;

/**
 * An interface for objects that need one-time initialization.
 */
public interface Initializable {
    /**
     * Meant to be called once before use.
     */
    void initialize();
}
