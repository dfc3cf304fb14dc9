package com.brirotro.sdk.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A private key that bundles two private keys and a public key.
 */
public interface PrivateKeyBundle
    extends PrivateKey
{
    /**
     * @return the first private key.
     */
    PrivateKey getKeyA();

    /**
     * @return the public key.
     */
    PublicKey getPublicKeyOne();

    /**
     * @return the second private key.
     */
    PrivateKey getKeyB();
}
