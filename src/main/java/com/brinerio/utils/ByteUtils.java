/*
 * Static helpers for joining byte arrays and reading a byte as an unsigned value.
 */
package com.brinerio.utils;

public class ByteUtils {
    /**
     * A null ori returns the add array itself, not a copy.
     */
    public static byte[] add(byte[] ori, byte[] add) {
        if (ori == null) {
            return add;
        }
        byte[] data = new byte[ori.length + add.length];
        System.arraycopy(ori, 0, data, 0, ori.length);
        System.arraycopy(add, 0, data, ori.length, add.length);
        return data;
    }

    public static int byte2UInt(byte b) { //Byte -> non-negative int
        // Masking drops the sign extension, so the byte -1 becomes 255.
        return b & 0xff;
    }
}
