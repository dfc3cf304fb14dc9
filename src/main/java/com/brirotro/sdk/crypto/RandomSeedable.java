package com.brirotro.sdk.crypto;

import java.security.SecureRandom;

/**
 * Interface for classes that accept a {@link SecureRandom} to use.
 */
public interface RandomSeedable {
    /**
     * @param random the random source to use
     */
    public void setRandom(SecureRandom random);
}
