/*
 * Contract for turning a char array, read from a starting offset, into a String.
 */
package com.brirotro.sdk.util3;

public interface CharDecoder {
    String decode(char[] data, int offset);
}
