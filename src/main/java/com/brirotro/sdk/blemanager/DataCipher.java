/*
 * Static helpers for a device's byte protocol: derivePairingCode hashes a normalised device name
 * into a six-digit code, decryptPayload AES-decrypts the 16-byte body of a 20-byte packet in place
 * with a key built from the device name and a two-character version, and the hex helpers convert
 * between byte arrays and hex strings. The pairing and decryption paths strip the same name
 * prefixes before using the name.
 */
package com.brirotro.sdk.blemanager;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataCipher {

    /**
     * Returns 0 to 15 for an upper-case hex digit and -1 for any other character, since indexOf
     * finds no match; hexToBytes upper-cases its input first so lower-case digits still work.
     */
    public static byte hexDigitValue(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Maps the low four bits to one decimal digit: 0-9 stay as they are and 10-15 fold to 5-0, so
     * byte 0x3C, low nibble 12, gives 3.
     */
    public static int hashNibbleToDigit(Byte d) {
        int u = d & 0x0F;
        return (u < 10) ? u : (15 - u);
    }

    //pairingCode计算
    public static String derivePairingCode(String deviceInfo) {
        // The name, with a fixed six-character string put in front, is padded or cut to exactly 20
        // bytes and hashed with SHA-256; each of the first six digest bytes gives one digit, so
        // the code is six decimal characters.
        String undetermined = "";

        byte[] pairingCodeBuff = new byte[20];

        // Only one prefix is removed: names not starting with the first prefix have the second one
        // replaced instead.
        if (deviceInfo.startsWith("Vitalscout_")) {
            deviceInfo = deviceInfo.replace("Vitalscout_", "");
        } else {
            deviceInfo = deviceInfo.replace("ECGRec_", "");
        }
        String deviceInfoPlain = "123456" + deviceInfo;

        int len = deviceInfoPlain.getBytes().length;
        if (len < 20) {
            System.arraycopy(deviceInfoPlain.getBytes(), 0, pairingCodeBuff, 0, len);
            // hexDigitValue('0') is 0, so short inputs are padded with zero bytes, not the
            // character '0'.
            for (int i = len; i < 20; i++) {
                pairingCodeBuff[i] = (byte) hexDigitValue('0'); //填充0
            }
        } else if (len == 20) {
            pairingCodeBuff = deviceInfoPlain.getBytes();
        } else//>20
        {
            deviceInfoPlain = deviceInfoPlain.substring(0, 20);
            pairingCodeBuff = deviceInfoPlain.getBytes();
        }

        MessageDigest md256 = null;
        try {
            md256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md256.update(pairingCodeBuff);//deviceinfo算出一段byte[]

        byte[] mdBuff256 = md256.digest();

        for (int i = 0; i < 6; i++) {
            undetermined = undetermined + hashNibbleToDigit(mdBuff256[i]);
        }
        return undetermined;
    }

    //Byte数组转为16进制数
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string. Output is lower-case, two
        // characters per byte, so {0x0A, (byte) 0xFF} gives "0aff".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    //数据解密方法
    public static byte[] decryptPayload(byte[] rawPayload, String deviceInfo, String versionInfo) {
        byte[] payload = new byte[16];
        byte[] payloadCrypted = new byte[16];
        byte[] keyPlain = new byte[16];

        // The packet must be exactly 20 bytes and the version exactly two characters; otherwise
        // the error is logged and null returned.
        if (rawPayload.length != 20) {
            LogUtils.e("Illegal decrypt raw data length ");
            return null;
        }
        if (versionInfo == null || versionInfo.length() != 2) {
            LogUtils.e("Illegal decrypt HW version parameter");
            return null;
        }

        // Bytes 0-1 and 18-19 stay untouched; only the 16 bytes from offset 2 form the single AES
        // block.
        System.arraycopy(rawPayload, 2, payloadCrypted, 0, 16);

        if (deviceInfo.startsWith("Vitalscout_")) {
            deviceInfo = deviceInfo.replace("Vitalscout_", "");
        } else {
            deviceInfo = deviceInfo.replace("ECGRec_", "");
        }

        int len = deviceInfo.getBytes().length;

        // Key layout: the stripped name fills bytes 0-13, zero-padded if shorter or cut to 14
        // characters if longer, and the version fills bytes 14-15, giving a 16-byte AES-128 key.
        if (len < 14) {
            System.arraycopy(deviceInfo.getBytes(), 0, keyPlain, 0, len);
            for (int i = len; i < 14; i++) {
                keyPlain[i] = 0; //填充0
            }
            System.arraycopy(versionInfo.getBytes(), 0, keyPlain, 14, 2);
        } else if (deviceInfo.length() == 14) {
            keyPlain = (deviceInfo + versionInfo).getBytes();
        } else//>14
        {
            deviceInfo = deviceInfo.substring(0, 14);
            keyPlain = (deviceInfo + versionInfo).getBytes();
        }
        try {
            SecretKeySpec key = new SecretKeySpec(keyPlain, "AES");
            Cipher cipher = null;
            // ECB with no padding decrypts exactly one 16-byte block, matching payloadCrypted's
            // size.
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            payload = cipher.doFinal(payloadCrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // rawPayload is overwritten in place and the same array returned, so the caller's buffer
        // holds the decrypted bytes afterwards.
        System.arraycopy(payload, 0, rawPayload, 2, 16);
        return rawPayload;
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Example: "1a" becomes "1A", and (1 << 4) | 10 gives the byte 0x1A.
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] hexChar = hex.toCharArray();
        byte[] bytes = new byte[len]; //如果传入的字符串不是偶数位，最后一个字符会被忽略掉
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexDigitValue(hexChar[pos]) << 4
                    | hexDigitValue(hexChar[pos + 1]));
        }
        return bytes;
    }
}
