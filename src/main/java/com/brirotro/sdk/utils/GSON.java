/*
 * Wraps one shared Gson instance so the SDK writes and reads JSON the same way everywhere; toMap
 * reads a parsed JSON tree into a string-keyed map through the generic type captured below.
 */
package com.brirotro.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The SDK's shared Gson instance with Gson's default settings.
 */
public class GSON {

    private static final Gson gson = new Gson();

    /**
     * The TypeToken keeps the Map<String, Object> type that erasure would lose; with Gson's
     * default settings, numbers inside such a map come back as Double.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static Map<String, Object> toMap(JsonElement json) {
        return gson.fromJson(json, MAP_TYPE);
    }
}
