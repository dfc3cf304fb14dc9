package com.brirotro.sdk.utils;

public class BleParserUtils {

    /**
     * @param value an unsigned byte value, 0..255
     * @return the same byte read as signed, -128..127
     */
    public static int checkOneByteValue(int value) {
        // Two's complement: 200 reads as 200 - 256 = -56; values up to 127 pass through unchanged.
        return value > 127 ? value - 256 : value;
    }
}
