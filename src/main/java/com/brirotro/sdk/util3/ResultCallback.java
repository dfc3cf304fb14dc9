/*
 * Single-method callback that receives one vvd result.
 */
package com.brirotro.sdk.util3;

import com.bugsnag.android.repackaged.dslplatform.json.vvd;

public interface ResultCallback {
    void onResult(vvd result);
}
