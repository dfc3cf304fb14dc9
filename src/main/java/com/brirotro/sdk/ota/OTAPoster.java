/*
 * Fans each OTA callback out to every registered listener by posting it to the inherited handler.
 * Listeners therefore run on that handler's thread, not the caller's. The terminal events (error,
 * complete and cancel) post to all listeners first and then unregister them all. Listeners must be
 * registered again for a later task.
 */
package com.brirotro.sdk.ota;

import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.model.Device;

public class OTAPoster extends AbsPoster<OTAListener> implements OTAListener {

    public static final String TAG = "OTAPoster";

    @Override
    public void onStart(final Device device) {
        // Null entries in callbackList are skipped, so they never reach a posted runnable.
        for (final OTAListener callback : callbackList) {
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onStart(device);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDfuStart(final Device device) {
        for (final OTAListener callback : callbackList) {
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onDfuStart(device);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onProgressChanged(final Device device, final int progress) {
        // One runnable is posted per listener for every progress update, carrying the value as
        // given.
        for (final OTAListener callback : callbackList) {
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onProgressChanged(device, progress);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(final Device device, final int error, final String message) {
        for (final OTAListener callback : callbackList) {
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onError(device, error, message);
                        }
                    }
                });
            }
        }
        // Runs right after posting. Each queued runnable already holds its callback, so it still
        // fires after unregistration.
        unregisterCallbackAll();
    }

    @Override
    public void onComplete(final Device device) {
        for (final OTAListener callback : callbackList) {
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onComplete(device);
                        }
                    }
                });
            }
        }
        // As with onError, all listeners are dropped once completion has been queued to them.
        unregisterCallbackAll();
    }

    @Override
    public void onCancel(final Device device, final String reason) {
        for (final OTAListener callback : callbackList) {
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onCancel(device, reason);
                        }
                    }
                });
            }
        }
        // Cancellation is terminal too, so listeners are removed after the posts.
        unregisterCallbackAll();
    }
}
