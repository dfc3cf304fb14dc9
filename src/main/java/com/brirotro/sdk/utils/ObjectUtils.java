package com.brirotro.sdk.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectUtils {

    /**
     * @return the names of the fields clazz declares (compiler-made fields left out)
     */
    public static List<String> getFieldsNameList(Class<?> clazz) {
        List<String> names = new ArrayList<>();
        // Only the fields clazz itself declares, not inherited ones; static and private fields are
        // included, in no fixed order.
        for (Field field : clazz.getDeclaredFields()) {
            // Synthetic fields, such as an inner class's reference to its outer instance, are left
            // out.
            if (!field.isSynthetic()) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /**
     * @return true when both maps hold the same keys with deeply equal values (arrays by content)
     */
    public static boolean mapDeepEquals(Map<?, ?> a, Map<?, ?> b) {
        if (a == b) {
            return true;
        }
        // Equal sizes plus every key of a found in b means both hold the same keys.
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : a.entrySet()) {
            // containsKey tells a key mapped to null apart from a missing key; deepEquals compares
            // arrays by content.
            if (!b.containsKey(entry.getKey()) || !Objects.deepEquals(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
