/*
 * Static native AES-128 wrappers: aes128_init takes a string key and IV, and the other two methods
 * encrypt and decrypt byte arrays.
 */
package com.brirotro.sdk.core.aes;

import com.brirotro.sdk.jni.NativeLoader;

public class AES128 {
    static {
        NativeLoader.load();
    }

    public static native void aes128_init(String key,String iv);

    public static native byte[] aes128_Encrypt(byte[] text);

    public static native byte[] aes128_Decrypt(byte[] text);
}
