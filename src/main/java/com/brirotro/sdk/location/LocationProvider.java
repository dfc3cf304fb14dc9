package com.brirotro.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.brirotro.sdk.open.config.LocationGrantConfig;

/**
 * Position of the phone for event records: the newest last-known fix of the system's providers.
 * It is read only after init, while the app's LocationGrantConfig allows it and a location
 * permission is granted; otherwise latitude and longitude are null.
 */
public class LocationProvider {

    private static final LocationProvider INSTANCE = new LocationProvider();

    private Context context;
    private LocationGrantConfig grantConfig;

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context, LocationGrantConfig grantConfig) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context == null ? null : context.getApplicationContext();
        this.grantConfig = grantConfig;
    }

    public Double getLatitude() {
        // Each getter reads the fix anew, so latitude and longitude can come from different fixes
        // if a newer one arrives between the calls.
        Location location = lastKnownLocation();
        return location == null ? null : location.getLatitude();
    }

    public Double getLongitude() {
        Location location = lastKnownLocation();
        return location == null ? null : location.getLongitude();
    }

    private Location lastKnownLocation() {
        if (context == null || grantConfig == null || !grantConfig.allow) {
            return null;
        }
        // Either the fine or the coarse permission is enough.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked. The newest fix wins, so a network fix from a minute
        // ago beats an older GPS fix.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // On equal times, the fix of the provider listed first is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // permission withdrawn meanwhile: no fix from this provider
            }
        }
        return best;
    }
}
