package com.brirotro.sdk.utils;

/**
 * Device time stamps: UTC seconds in four bytes, most significant byte first.
 */
public class TimeUtils {

    /**
     * @return the unsigned seconds value of the four bytes, b0 being the most significant
     */
    public static long bytes2Time(byte b0, byte b1, byte b2, byte b3) {
        // & 0xFF drops the sign extension; the long cast on b0 keeps values of 2^31 and above
        // positive, so 0x80 00 00 00 gives 2147483648.
        return ((long) (b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /**
     * @return the four bytes of seconds, most significant first
     */
    public static byte[] time2Bytes(int seconds) {
        // Each shift keeps its low 8 bits after the cast, so 0x01020304 gives 01 02 03 04.
        return new byte[]{
                (byte) (seconds >>> 24),
                (byte) (seconds >>> 16),
                (byte) (seconds >>> 8),
                (byte) seconds
        };
    }
}
