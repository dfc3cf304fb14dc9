/*
 * Compile-time constants for the library: a debug flag set off, a package name, a build type label
 * and an encoded string.
 */
package com.brirotro.sdk.config2;

public final class AppConstants {
    // Library
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.brinerio";
    public static final String BUILD_TYPE = "release";

    public static final String ENCODED_VALUE = "dmlnb2NhcmU6JDJhJDEwJEhpY0JmS1hhckFoZ2pNMGNFRlZoWWU2ZHA4WkRJVFdXTXltaWUwNGQuWlYuRWFQTkRDNFlH";

}
