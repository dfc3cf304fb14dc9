/*
 * A Diffie-Hellman private key with domain parameters; getX restates DHPrivateKey's accessor.
 */
package com.brirotro.sdk.crypto;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;

public interface DhPrivateKeyWithParameters extends DhKeyWithParameters, DHPrivateKey
{
    @Override
    BigInteger getX();
}
