/*
 * Checks whether characters, or every character of a string, lie in the 7-bit ASCII range 0 to
 * 0x7F.
 */
package com.brirotro.sdk.common.utils;

public class CharUtils{
    /**
     * An empty string counts as ASCII; null throws.
     */
    public static boolean isASCIIString(String str) {
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (!isASCII(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isASCII(char c) {
        return c <= 0x7F;
    }
}
