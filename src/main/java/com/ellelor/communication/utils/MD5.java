/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.ellelor.communication.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5 {

    /** Lower-case hex MD5 of the UTF-8 bytes of the string. */
    public static String md5String(String src) {
        try {
            // A null src throws NullPointerException at getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without an MD5 provider, the input is returned unchanged.
            return src;
        }
    }
}
