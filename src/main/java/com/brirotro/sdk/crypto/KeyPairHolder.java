package com.brirotro.sdk.crypto;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An interface for a holder of a key pair.
 */
public interface KeyPairHolder
    extends Key
{
    /**
     * @return the public key.
     */
    PublicKey getPublicKey();

    /**
     * @return the private key matching the public key.
     */
    PrivateKey getPrivateKey();
}
