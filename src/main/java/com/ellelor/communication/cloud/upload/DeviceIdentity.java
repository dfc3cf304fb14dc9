/*
 * The first call finds no stored id, so it makes a random UUID and saves it in private
 * preferences. Later calls return that same string until the app's data is cleared.
 */
package com.ellelor.communication.cloud.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id for this phone, made once and kept in the app's preferences. */
class DeviceIdentity {
    private static final String PREFS = "sp_device_identity";
    private static final String KEY = "device_id";
    private final Context context;

    DeviceIdentity(Context context) {
        this.context = context;
    }

    String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background, and the new id is returned at once.
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
