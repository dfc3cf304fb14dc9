package com.brirotro.sdk.utils;

/**
 * commons-lang3's ArrayUtils plus byte array concatenation.
 */
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {

    /**
     * @return a new array holding first's bytes followed by second's; a null array counts as empty
     */
    public static byte[] contact(byte[] first, byte... second) {
        // contact(null, null) returns an empty array. For example, {1,2} with {3} gives {1,2,3}.
        if (first == null) {
            first = new byte[0];
        }
        if (second == null) {
            second = new byte[0];
        }
        // Always a new array, even when one input is empty.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
