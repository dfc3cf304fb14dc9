/*
 * Fetches ConnectivityManager once, at construction, and reports whether the Wi-Fi network is
 * connected right now.
 */
package com.ellelor.communication.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Wi-Fi state of the phone. */
public class WifiAdmin {
    private final ConnectivityManager connectivityManager;

    public WifiAdmin(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device with no Wi-Fi network yields null info, which is reported as not connected.
        return info != null && info.isConnected();
    }
}
