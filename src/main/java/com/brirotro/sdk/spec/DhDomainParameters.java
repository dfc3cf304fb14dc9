package com.brirotro.sdk.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman domain parameters (prime p, generator g), the
 * SDK's own spec type of DhKeyWithParameters.getParameters().
 */
public class DhDomainParameters extends DHParameterSpec {

    /**
     * p and g pass to DHParameterSpec unchanged, so getL() is 0.
     */
    public DhDomainParameters(BigInteger p, BigInteger g) {
        super(p, g);
    }
}
