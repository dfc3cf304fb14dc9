/*
 * Answers network facts for event records: the local IPv4 address, the carrier name and the
 * connection class. Each one depends on the static grant set through initGrantConfig. Until that
 * call, or while its allow flag is false, every getter returns "" without touching any system
 * service. The getters share no other state and may be called in any order.
 */
package com.brirotro.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brirotro.sdk.open.config.NetworkGrantConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts for event records. They are read only while the app's NetworkGrantConfig allows
 * it; otherwise each getter answers "".
 */
public class NetworkUtils {

    /**
     * Held statically, so one grant governs all callers; a null grant counts as denied.
     */
    private static NetworkGrantConfig grantConfig;

    public static void initGrantConfig(NetworkGrantConfig config) {
        grantConfig = config;
    }

    private static boolean allowed() {
        return grantConfig != null && grantConfig.allow;
    }

    public static String getLocalIPAddress(Context context) {
        if (!allowed()) {
            return "";
        }
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are
            // enumerated; IPv6 addresses are skipped, so a phone with only loopback or IPv6
            // addresses gets "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces or addresses yields "" instead of an exception.
            return "";
        }
        return "";
    }

    public static String getNetworkOperatorName(Context context) {
        if (!allowed() || context == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkClass(Context context) {
        if (!allowed() || context == null) {
            return "";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // When there is no active network, or it is not connected, the answer is "none" rather
        // than "", which is kept for the denied grant.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Mobile subtypes map to generations: for example, LTE gives "4G", NR gives "5G", and the
        // five listed older types give "2G". Every other subtype, unknown included, falls to "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }
}
