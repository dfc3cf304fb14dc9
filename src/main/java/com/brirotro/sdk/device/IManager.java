/*
 * Lifecycle contract for device managers, in which every method defaults to an empty body, so an
 * implementer overrides only the steps it needs.
 */
package com.brirotro.sdk.device;

import com.brirotro.sdk.Callback;

import java.util.Map;

public interface IManager {

    default void init(Callback callback, Map<String, Object>... params) {

    }

    default void initProfile(Callback callback, Map<String, Object>... params) {
    }

    default void destroy() {

    }
}
