/*
 * Callback that receives an integer code and a float progress value.
 */
package com.brirotro.sdk.gesture;

public interface ProgressListener {
    void onProgress(int code, float p);
}
