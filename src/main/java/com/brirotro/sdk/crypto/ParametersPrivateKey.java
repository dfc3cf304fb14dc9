package com.brirotro.sdk.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * A private key that exposes its "X" value and its domain parameters.
 */
public interface ParametersPrivateKey
    extends PrivateKey, KeyParametersHolder
{
    /**
     * Returns the private "X" value that pairs with the public "Y" value.
     */
    BigInteger getX();
}
