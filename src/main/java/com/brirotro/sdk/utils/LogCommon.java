package com.brirotro.sdk.utils;

import com.brirotro.sdk.model.Device;

/**
 * Builds the leading part of a log line that names the device (and the object) it is about.
 */
public class LogCommon {

    public static String getPrefix(Device device) {
        if (device == null) {
            return "device = null";
        }
        // The device id is printed under "mac = ".
        return getPrefix(device.getId(), device.getName());
    }

    public static String getPrefix(Device device, Object object) {
        String prefix = getPrefix(device);
        if (object == null) {
            return prefix;
        }
        // The identity hash tells instances apart even when equals/hashCode are overridden, giving
        // e.g. ", Foo@1b6d3586".
        return prefix + ", " + object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    public static String getPrefix(String mac, String name) {
        return "mac = " + mac + ", name = " + name;
    }
}
