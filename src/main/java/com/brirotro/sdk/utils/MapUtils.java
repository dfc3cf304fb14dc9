package com.brirotro.sdk.utils;

import java.util.Map;

public class MapUtils {

    /**
     * @return the value under key when it is of type clazz, else null
     */
    public static <T> T parserMapValue(Map<String, ?> map, String key, Class<T> clazz) {
        return parserMapValue(map, key, clazz, null);
    }

    /**
     * @return the value under key when it is of type clazz, else defaultValue
     */
    public static <T> T parserMapValue(Map<String, ?> map, String key, Class<T> clazz, T defaultValue) {
        // A null map gives the default.
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        // isInstance is false for null, so a missing key or null value gives the default; so does
        // another type, e.g. an Integer asked for as Long.
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        return defaultValue;
    }
}
