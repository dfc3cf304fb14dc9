/*
 * A holder class that cannot be created and has no members.
 */
package com.brirotro.sdk.util;

public final class SdkUtils {

    private SdkUtils() {
    }

}
