/*
 * Holds the shared log tag that DeviceConnection exposes as its own tag.
 */
package com.brirotro.sdk.bp5s;

public class DeviceMasterConstants {

    public static final String tag = "DeviceMaster";

}
