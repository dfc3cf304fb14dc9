/*
 * Fixed build metadata: a release build with DEBUG false, version code 7 and version name 3.0.0,
 * plus an application id and an empty flavor.
 */
package com.brirotro.sdk.config;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaygoo.widget";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "3.0.0";
}
