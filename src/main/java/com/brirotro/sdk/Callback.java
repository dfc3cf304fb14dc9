/*
 * Start, completion, cancel, error and data-post hooks, each with an empty default, so
 * implementers override only the ones they need.
 */
package com.brirotro.sdk;

import java.util.Map;

public interface Callback {
    default void onStart() {
    }

    default void onComplete(Map<String, Object> data) {
    }

    default void onCancel() {
    }

    default void onError(int code, String msg) {
    }

    default void onDataPost(Map<String, Object> data) {
    }
}
