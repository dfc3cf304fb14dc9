/*
 * Converts between strings, byte arrays and uppercase hex, and encrypts or decrypts with AES in
 * ECB mode with no padding. Every password goes through padKey, which fits it to a 16-byte key,
 * before encryptAes or decryptAes runs. Because no padding is applied, input to the cipher must be
 * a multiple of 16 bytes. Otherwise doFinal throws, and the caught exception becomes a null
 * result. The String and hex wrappers catch every exception and return null. encryptBytes and
 * decryptBytes let padKey's exceptions propagate.
 */
package com.brirotro.sdk.codec;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static final String TRANSFORMATION = "AES/ECB/NoPadding";

    public static final String ALGORITHM = "AES";

    public static final String CHARSET = "UTF-8";

    public static final int BLOCK_SIZE = 16;

    /**
     * Each byte becomes two hex digits. For example, -1 is shifted to 255 and gives "FF", while 10
     * gives "a", which is zero-prefixed to "0A".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before formatting.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * A null from decryptAes makes the String constructor throw, and the catch turns that into a
     * null return, as it does for bad hex or an empty key.
     */
    public static String decryptHexToString(String str, String key) {
        try {
            byte[] bytes = hexToBytes(str);
            byte[] keyBytes = padKey(key.getBytes(CHARSET));
            byte[] decryptData = decryptAes(bytes, keyBytes);
            return new String(decryptData, CHARSET);
        } catch (Exception exception) {
            LogUtils.d(exception);
        }
        return null;
    }

    /**
     * An input shorter than two characters gives an empty array. An odd trailing character is
     * ignored because byteLen rounds down. A non-hex pair makes parseInt throw
     * NumberFormatException to the caller.
     */
    public static byte[] hexToBytes(String strHex) {
        if (strHex == null) return new byte[0];
        // 合法的16进制串的长度应该是2的倍数
        if (strHex.length() < 2) return new byte[0];
        strHex = strHex.toLowerCase();
        int byteLen = strHex.length() / 2;
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            int ii = i * 2;
            int val = (byte) (Integer.parseInt(strHex.substring(ii, ii + 2), 16) & 0xFF);
            ret[i] = (byte) val;
        }
        return ret;
    }

    public static byte[] decryptAes(byte[] data, byte[] key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(data);
        } catch (Exception exception) {
            LogUtils.d(exception);
        }
        return null;
    }


    public static String encryptStringToHex(String data, String pwd) {
        try {
            byte[] info = data.getBytes(CHARSET);
            byte[] key = padKey(pwd.getBytes(CHARSET));

            return bytesToHex(encryptAes(info, key));
        } catch (Exception exception) {
            LogUtils.d(exception);
        }
        return null;
    }

    /**
     * Copies at most 16 bytes and leaves the rest zero. For example, a 3-byte password is followed
     * by 13 zero bytes, and a 20-byte password is cut to its first 16. An empty or null array
     * throws instead.
     */
    public static byte[] padKey(byte[] keyBytes) throws UnsupportedEncodingException {
        if (keyBytes == null || keyBytes.length == 0) {
            LogUtils.d("key is empty");
            throw new RuntimeException("key is empty");
        }
        byte[] resultKey = new byte[BLOCK_SIZE];
        System.arraycopy(keyBytes, 0, resultKey, 0, keyBytes.length > BLOCK_SIZE ? BLOCK_SIZE : keyBytes.length);
        return resultKey;
    }

    /**
     * The RuntimeException from padKey is not caught here, but a cipher failure inside decryptAes
     * comes back as null.
     */
    public static byte[] decryptBytes(byte[] srx, String pwd) throws UnsupportedEncodingException {
        byte[] keyBytes = padKey(pwd.getBytes(CHARSET));
        return decryptAes(srx, keyBytes);
    }


    public static byte[] encryptAes(byte[] info, byte[] keyBytes) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            byte[] encrypt = cipher.doFinal(info);

            return encrypt;

        } catch (Exception e) {
            LogUtils.d(e);
        }
        return null;
    }

    public static byte[] encryptBytes(byte[] bytes, String pwd) throws UnsupportedEncodingException {
        byte[] allBytes = padKey(pwd.getBytes(CHARSET));
        return encryptAes(bytes, allBytes);
    }


    /**
     * If encryptAes returns null, bytesToHex throws NullPointerException, which the catch turns
     * into a null result.
     */
    public static String encryptBytesToHex(byte[] bytes, String pwd) {
        try {
            byte[] allBytes = padKey(pwd.getBytes(CHARSET));
            byte[] data = encryptAes(bytes, allBytes);
            return bytesToHex(data);
        } catch (Exception e) {
            LogUtils.d(e);
        }
        return null;
    }

    public static String decryptBytesToHex(byte[] srx, String pwd) {
        try {
            byte[] allBytes = padKey(pwd.getBytes(CHARSET));
            byte[] decrypt = decryptAes(srx, allBytes);
            return bytesToHex(decrypt);
        } catch (Exception e) {
            LogUtils.d(e);
        }
        return null;
    }

}
