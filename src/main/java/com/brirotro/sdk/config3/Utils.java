/*
 * A class that cannot be instantiated or subclassed: it is final, and its only constructor is
 * private.
 */
package com.brirotro.sdk.config3;

public final class Utils {
    private Utils() {
    }
}
