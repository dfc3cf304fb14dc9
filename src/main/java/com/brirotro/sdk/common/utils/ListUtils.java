/*
 * Null-tolerant emptiness checks and a fresh-list helper.
 */
package com.brirotro.sdk.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A call with no arguments passes an empty array and returns true.
     */
    @SafeVarargs
    public static <T> boolean isEmpty(T... array) {
        return array == null || array.length == 0;
    }

    /**
     * Needed because an int[] is not a T[] and would not match the varargs overload as an array of
     * elements.
     */
    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static <T> List<T> getEmptyList() {
        return new ArrayList<>();
    }
}
