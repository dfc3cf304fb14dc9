/*
 * An elliptic-curve private key that exposes its curve parameters and private value.
 */
package com.brirotro.sdk.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface EcPrivateKey
    extends ParameterHolder, PrivateKey
{
    BigInteger getPrivateValue();
}
