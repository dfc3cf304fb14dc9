package com.brirotro.sdk.common.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {

    /**
     * @return whether the phone's location service is on (GPS or network provider)
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider counts as on, so a phone with only network location reports enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
