/*
 * Has no members; the private constructor blocks instantiation.
 */
package com.brirotro.sdk.util5;

public final class SdkUtils {


    private SdkUtils() {
    }
}
