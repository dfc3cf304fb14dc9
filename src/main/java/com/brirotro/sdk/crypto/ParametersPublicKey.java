package com.brirotro.sdk.crypto;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * A public key that exposes its "Y" value and its domain parameters.
 */
public interface ParametersPublicKey
    extends PublicKey, KeyParametersHolder
{
    /**
     * @return with the "Y" value from the public key.
     */
    BigInteger getY();
}
