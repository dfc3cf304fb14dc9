/*
 * Contract for registering callbacks and choosing the Handler that delivers to them.
 */
package com.brirotro.sdk.common.ble.poster;

import android.os.Handler;

public interface Poster<T> {
    void registerCallback(T t);

    void setHandler(Handler handler);

    void unregisterCallback(T t);

    void unregisterCallbackAll();
}
