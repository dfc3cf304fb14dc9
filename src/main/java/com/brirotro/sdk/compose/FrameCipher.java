/*
 * AES helpers for device data. buildKey builds a 16-byte key from a serial number and a
 * two-character hardware version. The other methods pass only whole 16-byte blocks through
 * AesUtils and append any shorter tail unchanged. cryptWithKey and cryptWithKeyBytes use the
 * AesUtils decrypt calls, and the two Mode variants use its encrypt calls.
 */
package com.brirotro.sdk.compose;

import com.brirotro.sdk.codec.AesUtils;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.utils.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class FrameCipher {

    /**
     * A hardware version of "0" is widened to "00". Otherwise sn must be non-empty and hwVersion
     * exactly two characters, or a RuntimeException is thrown.
     */
    public static byte[] buildKey(String sn, String hwVersion) {
        if (hwVersion.equals("0")) {
            hwVersion = "00";
        }

        if (StringUtils.isEmpty(sn) || StringUtils.isEmpty(sn) || hwVersion.length() != 2) {
            throw new RuntimeException("error input: sn = " + sn + ", hw = " + hwVersion);
        }

        // Key layout is serial bytes in positions 0..13 and version bytes in 14..15; a 10-byte
        // serial leaves positions 10..13 zero. Strings are encoded with the platform default
        // charset.
        byte[] key = new byte[16];

        int len = sn.getBytes().length;
        if (len < 14) {
            System.arraycopy(sn.getBytes(), 0, key, 0, len);
            for (; len < 14; len += 1) {
                key[len] = 0x00;
            }
            System.arraycopy(hwVersion.getBytes(), 0, key, 14, 2);
        } else {
            // Serials of 14 or more bytes are cut to their first 14 characters before the version
            // is appended.
            if (sn.length() == 14) {
                key = (sn + hwVersion).getBytes();
            } else {
                key = (sn.substring(0, 14) + hwVersion).getBytes();
            }
        }

        return key;
    }

    public static byte[] cryptWithKey(byte[] srcBytes, String key) throws UnsupportedEncodingException {

        // 数据是16的倍数
        byte[] appendBytes = new byte[0];
        // Only whole 16-byte blocks go through AES. For example, 37 input bytes give 32 processed
        // bytes followed by the last 5, copied as they were.
        if (srcBytes.length % 16 != 0) {
            int chunkSize = srcBytes.length / 16;
            int tailSize = srcBytes.length % 16;

            int realSize = chunkSize * 16;
            appendBytes = Arrays.copyOfRange(srcBytes, realSize, srcBytes.length);

            srcBytes = Arrays.copyOfRange(srcBytes, 0, realSize);
        }

        byte[] decryptBytes = AesUtils.decryptBytes(srcBytes, key);
        return ArrayUtils.contact(decryptBytes, appendBytes);
    }

    /**
     * Builds the key from serial and version, then applies the same block split as
     * cryptWithKeyBytes.
     */
    public static byte[] cryptWithSn(byte[] srcBytes, String sn, String hwVersion) {
        byte[] keyBytes = buildKey(sn, hwVersion);
        return cryptWithKeyBytes(srcBytes, keyBytes);
    }

    public static byte[] cryptWithKeyBytes(byte[] srcBytes, byte[] keyBytes) {
        // 数据是16的倍数
        byte[] appendBytes = new byte[0];
        if (srcBytes.length % 16 != 0) {
            int chunkSize = srcBytes.length / 16;
            int tailSize = srcBytes.length % 16;

            int realSize = chunkSize * 16;
            appendBytes = Arrays.copyOfRange(srcBytes, realSize, srcBytes.length);

            srcBytes = Arrays.copyOfRange(srcBytes, 0, realSize);
        }

        byte[] decryptBytes = AesUtils.decryptAes(srcBytes, keyBytes);
        return ArrayUtils.contact(decryptBytes, appendBytes);
    }

    public static byte[] cryptWithKeyMode(byte[] srcBytes, String key) throws UnsupportedEncodingException {
        // 数据是16的倍数
        byte[] appendBytes = new byte[0];
        if (srcBytes.length % 16 != 0) {
            int chunkSize = srcBytes.length / 16;
            int tailSize = srcBytes.length % 16;

            int realSize = chunkSize * 16;
            appendBytes = Arrays.copyOfRange(srcBytes, realSize, srcBytes.length);

            srcBytes = Arrays.copyOfRange(srcBytes, 0, realSize);
        }

        byte[] encryptBytes = AesUtils.encryptBytes(srcBytes, key);
        return ArrayUtils.contact(encryptBytes, appendBytes);
    }

    /**
     * Same block split as the other helpers; the key comes from buildKey and goes as bytes to the
     * encrypt call.
     */
    public static byte[] cryptWithSnMode(byte[] srcBytes, String sn, String hwVersion) {
        // 数据是16的倍数
        byte[] appendBytes = new byte[0];
        if (srcBytes.length % 16 != 0) {
            int chunkSize = srcBytes.length / 16;
            int tailSize = srcBytes.length % 16;

            int realSize = chunkSize * 16;
            appendBytes = Arrays.copyOfRange(srcBytes, realSize, srcBytes.length);

            srcBytes = Arrays.copyOfRange(srcBytes, 0, realSize);
        }

        byte[] keyBytes = buildKey(sn, hwVersion);
        byte[] encryptBytes = AesUtils.encryptAes(srcBytes, keyBytes);
        return ArrayUtils.contact(encryptBytes, appendBytes);
    }
}
