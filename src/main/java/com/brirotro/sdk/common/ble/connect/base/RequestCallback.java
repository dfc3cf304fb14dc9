/*
 * Both methods have empty defaults, so a listener overrides only what it needs.
 */
package com.brirotro.sdk.common.ble.connect.base;

public interface RequestCallback {
    default void onStart() {
    }

    default void onError(int errorCode, String msg) {
    }
}
