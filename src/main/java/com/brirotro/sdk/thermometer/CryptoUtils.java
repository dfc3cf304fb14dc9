/*
 * Decrypts patch payloads with AES in CCM mode and converts between hex strings, bytes and
 * characters. decryptPayload gets its key from deriveKey and turns the hex nonce, associated data
 * and ciphertext into bytes with hexToBytes. It then runs the cipher and returns the plaintext as
 * lower-case hex from bytesToHex. Decryption failures are logged under TAG and returned as the
 * string "-1" instead of being thrown.
 */
package com.brirotro.sdk.thermometer;

import com.brirotro.vdiutility.viLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CCMBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;

public class CryptoUtils {

    public static final String TAG = "@@@VDISecurity";

    public static String hexToChars(String hex)
    {
        String result = "";

        for (int i = 0; i < hex.length() / 2; ++i) {
            result = result + (char)Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return result;
    }

    public static String decryptPayload(String password, String salt, String nonce, String aad, String cipherText, int macLength) {
        byte[] secret = deriveKey(password, salt, macLength);
        // With macLength 4 the 16-byte derived key is used directly. With any other length the
        // 8-byte key is hex-encoded in upper case, which gives 16 ASCII bytes, so the AES key is
        // 16 bytes either way.
        if (macLength != 4)
        {
            secret = bytesToHex(secret).toUpperCase().getBytes();
        }

        byte[] iv = hexToBytes(nonce);
        byte[] header = hexToBytes(aad);
        byte[] raw = hexToBytes(cipherText);

        //mac tag size in bits
        int mactag = 32;
        // The tag is 64 bits only when macLength is 8; every other value, including 4, keeps 32
        // bits.
        if(macLength == 8) {
            mactag = 64;
        }
        AEADParameters parameters = new AEADParameters(new KeyParameter(secret), mactag, iv, header);
        CCMBlockCipher ccmBlockCipher = new CCMBlockCipher(new AESEngine());
        ccmBlockCipher.init( false, parameters);

        // Decryption strips the tag, so 10 ciphertext bytes with a 4-byte tag leave 6 plaintext
        // bytes, returned as 12 hex characters. An empty plaintext makes bytesToHex, and therefore
        // this method, return null.
        int outputLength = ccmBlockCipher.getOutputSize(raw.length);
        byte[] result = new byte[outputLength];
        try {
            ccmBlockCipher.processBytes(raw, 0, raw.length, result, 0);
        } catch (DataLengthException e) {
            viLog.d(TAG,e.getMessage());
            return "-1";
        } catch (IllegalStateException e) {
            viLog.d(TAG,e.getMessage());
            return "-1";
        }
        try {
            // doFinal checks the tag, and a mismatch raises InvalidCipherTextException, which is
            // returned as "-1".
            ccmBlockCipher.doFinal(result, 0);
        } catch (IllegalStateException e) {
            viLog.d(TAG,e.getMessage());
            return "-1";
        } catch (InvalidCipherTextException e) {
            viLog.d(TAG,e.getMessage());
            return "-1";
        }
        String tag = bytesToHex(ccmBlockCipher.getMac());

        return new String(bytesToHex(result));

    }

    //位元組陣列轉16進位字串
    public static String bytesToHex(byte[] bytes){
        // Null or empty input returns null, not an empty string. Each byte is masked to 0..255 and
        // padded to two digits, so -1 gives "ff" and 5 gives "05".
        StringBuilder sb = new StringBuilder("");
        if(bytes == null || bytes.length <= 0) {
            return null;
        }
        for(int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Hashes the first 8 password bytes followed by the first 4 salt bytes with SHA-256. It keeps
     * the first 16 bytes of the digest when macLen is 4 and the first 8 otherwise. The password
     * must encode to at least 8 bytes and the salt must hold at least 8 hex digits, or the copy
     * loops throw ArrayIndexOutOfBoundsException.
     */
    public static byte[] deriveKey(String password, String salt, int macLen) {
        byte[] passwordBytes = password.getBytes();
        byte[] saltBytes = hexToBytes(salt);


        byte[] combined = new byte[12];
        for (int i = 0; i < 8; i++) {
            combined[i] = passwordBytes[i];
        }

        for (int i = 8; i < 12; i++) {
            combined[i] = saltBytes[i - 8];
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        digest.update(combined);
        byte[] data = digest.digest();


        byte[] key = null;
        if(macLen == 4) {
            key = new byte[16];
            for (int i = 0; i < 16; i++) {
                key[i] = data[i];
            }
        } else {
            key = new byte[8];
            for (int i = 0; i < 8; i++) {
                key[i] = data[i];
            }
        }

        return key;
    }

    /**
     * Each digit pair becomes one byte, so "0a1F" gives 10 and 31. A non-hex digit counts as -1
     * from Character.digit, and an odd length throws on the last pair.
     */
    public static byte[] hexToBytes(String text) {
        int len = text.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(text.charAt(i), 16) << 4)
                                  + Character.digit(text.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Writes each char code in hex without padding, so "A" gives "41" but a newline gives "a", and
     * the result cannot always be split back into pairs.
     */
    public static String stringToHex(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append(Integer.toHexString(text.charAt(i)));
        }
        return sb.toString();
    }
}
