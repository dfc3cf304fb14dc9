/*
 * Callbacks for firmware update progress and outcome, all optional no-ops. OTAManager hands the
 * listener to the update tasks and calls onError itself when a pre-check fails.
 */
package com.brirotro.sdk.ble.ota;

import com.brirotro.sdk.model.Device;

public interface OTAListener {

    default void onStart(final Device device){}

    /**
     * percent is the reported update progress.
     */
    default void onProgressChanged(final Device device,final int percent){}

    default void onDfuStart(final Device device){}

    default void onComplete(final Device device){}

    default void onError(final Device device,int code, final String msg){}

    default void onCancel(final Device device, String msg){}
}
