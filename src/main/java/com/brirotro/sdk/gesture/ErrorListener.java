/*
 * Callback that receives a single throwable when an error is reported.
 */
package com.brirotro.sdk.gesture;

public interface ErrorListener {
    void onError(Throwable error);
}
