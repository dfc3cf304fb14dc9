package com.peel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirotro.sdk.typedkey.TypedKey;
import com.google.gson.Gson;

/**
 * Stands for com.peel.prefs.SharedPrefs (Peel typed preferences; not served by any registry here):
 * a static store of values under typed keys, kept in SharedPreferences as JSON of the key's type.
 * A key's namespace names the preferences file; keys without one share the default file.
 */
public final class SharedPrefs {

    private static final String DEFAULT_FILE = "prefs";
    private static final Gson GSON = new Gson();
    private static Context context;

    private SharedPrefs() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context context() {
        return context;
    }

    /** The key's value type may be narrower than the type asked for (e.g. get&lt;Any&gt;). */
    public static <T> T get(TypedKey<? extends T> key) {
        String json = prefs(key).getString(key.getName(), null);
        return json == null ? null : GSON.<T>fromJson(json, key.getType());
    }

    public static <T> T get(TypedKey<? extends T> key, T defaultValue) {
        T value = get(key);
        return value == null ? defaultValue : value;
    }

    public static <T> void put(TypedKey<T> key, T value) {
        prefs(key).edit().putString(key.getName(), GSON.toJson(value, key.getType())).apply();
    }

    public static void remove(TypedKey<?> key) {
        prefs(key).edit().remove(key.getName()).apply();
    }

    private static SharedPreferences prefs(TypedKey<?> key) {
        String file = key.getNamespace() != null ? key.getNamespace() : DEFAULT_FILE;
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
