/*
 * A Diffie-Hellman public key with domain parameters; getY restates DHPublicKey's accessor.
 */
package com.brirotro.sdk.crypto;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;

public interface DhPublicKeyWithParameters extends DhKeyWithParameters, DHPublicKey
{
    @Override
    BigInteger getY();
}
