/*
 * Callback that receives a vvh result plus a flag named isEnd.
 */
package com.brirotro.sdk.util3;

import com.bugsnag.android.repackaged.dslplatform.json.vvh;

public interface FlaggedCallback {
    void onResult(vvh result, boolean isEnd);
}
