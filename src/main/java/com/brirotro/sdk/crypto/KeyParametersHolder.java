package com.brirotro.sdk.crypto;

/**
 * Interface implemented by classes that hold parameters.
 */
public interface KeyParametersHolder
{
    /**
     * Returns the domain parameters that are shared by both keys of a pair.
     */
    DomainParameters getParameters();
}
