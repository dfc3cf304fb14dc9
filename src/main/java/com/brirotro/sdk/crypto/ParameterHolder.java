package com.brirotro.sdk.crypto;

import com.brirotro.sdk.spec.EcDomainParameters;

/**
 * Exposes the elliptic-curve domain parameters that a key was made over.
 */
public interface ParameterHolder
{
    EcDomainParameters getParameters();
}
