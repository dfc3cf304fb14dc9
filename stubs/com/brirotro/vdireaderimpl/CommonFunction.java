package com.brirotro.vdireaderimpl;

import android.content.Context;
import android.content.SharedPreferences;

import com.peel.prefs.SharedPrefs;

/**
 * Stands for the preference helpers of the VDI thermometer reader SDK (vendor code relocated under com.brirotro; no registry serves it): values are kept in the SharedPreferences file "vdi" of
 * the application context that the app's preference store (SharedPrefs) was given.
 */
public final class CommonFunction {

    private CommonFunction() {
    }

    private static SharedPreferences prefs() {
        return SharedPrefs.context().getSharedPreferences("vdi", Context.MODE_PRIVATE);
    }

    public static void saveStringPreferenceValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getStringPreferenceValue(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void saveFloatPreferenceValue(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static float getFloatPreferenceValue(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void saveIntPreferenceValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getIntPreferenceValue(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void saveLongPreferenceValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLongPreferenceValue(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void saveBooleanPreferenceValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreferenceValue(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
