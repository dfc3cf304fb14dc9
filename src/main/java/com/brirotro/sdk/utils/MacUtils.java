package com.brirotro.sdk.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC address of this phone, read from its wlan0 interface. Android hides it from apps since 6.0;
 * then the placeholder the system gives (02:00:00:00:00:00) or "" comes back.
 */
public class MacUtils {

    public static String getMacAddress(Context context) {
        try {
            // Only wlan0 counts; the name is compared ignoring case.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // wlan0 without a hardware address gives "", not the placeholder below.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Formatter reads a negative byte as unsigned, so -1 prints as FF; bytes are
                    // joined by ':'.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interface list: treated as unknown
        }
        // Reached when there is no wlan0 or the interface list can't be read.
        return "02:00:00:00:00:00";
    }
}
