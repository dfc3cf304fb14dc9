/*
 * Callback that receives an integer error code together with a throwable.
 */
package com.brirotro.sdk.gesture;

public interface ErrorCodeListener {
    void onErrorCode(int code, Throwable th);
}
