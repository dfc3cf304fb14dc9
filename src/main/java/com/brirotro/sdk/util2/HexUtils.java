/*
 * Turns bytes into a 0x-prefixed hex string, two characters per byte.
 */
package com.brirotro.sdk.util2;

import com.brirotro.sdk.codec.HexCodecBase;

public class HexUtils extends HexCodecBase {

    static public String toHexString(final byte[] bytes) {
        // Null or empty input returns an empty string, with no 0x prefix.
        if ((bytes == null) || (bytes.length == 0))
            return "";
        final char[] encodedHex = new char[bytes.length * 2];
        for (int bytesIdx = 0; bytesIdx < bytes.length; bytesIdx++) {
            // Masking with 0xFF maps a byte of -1 to 255, giving HEX_DIGITS indices 15 and 15.
            final int dec = 0xFF & bytes[bytesIdx];
            encodedHex[bytesIdx * 2] = HEX_DIGITS[dec >>> 4];
            encodedHex[(bytesIdx * 2) + 1] = HEX_DIGITS[dec & 0x0F];
        }
        return new StringBuilder().append("0x").append(new String(encodedHex)).toString();
    }

}
