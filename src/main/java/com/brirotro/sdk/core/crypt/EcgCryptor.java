/*
 * Static native derivation of key bytes from two strings.
 */
package com.brirotro.sdk.core.crypt;

import com.brirotro.sdk.jni.NativeLoader;

public class EcgCryptor {
    static {
        NativeLoader.load();
    }

    public static native byte[] getKeyBytes(String ak,String sk);
}
