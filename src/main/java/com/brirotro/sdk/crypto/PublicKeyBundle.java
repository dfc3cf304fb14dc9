package com.brirotro.sdk.crypto;

import java.security.PublicKey;

/**
 * A public key that bundles two public keys.
 */
public interface PublicKeyBundle
    extends PublicKey
{
    /**
     * @return the first public key.
     */
    PublicKey getPublicKeyA();

    /**
     * @return the second public key.
     */
    PublicKey getPublicKeyB();
}
