/*
 * Fans each scan event out to every registered listener by posting one Runnable per listener on
 * the handler. Listener code therefore runs on that looper, the main thread by default, and not on
 * the scanner's thread. Scan results are also posted to the EventBus as a ScanResultEvent.
 * Delivery is queued, so a listener unregistered after an event is posted still receives that
 * event.
 */
package com.brirotro.sdk.common.ble.scan;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.scan.ScanResultEvent;

public class ScanEventPoster extends AbsPoster<BleScanListener> implements BleScanListener {

    @Override
    public void onError(int error, final String message) {
        // Iterates a snapshot of the copy-on-write set; a listener added during the loop misses
        // this event.
        for (final BleScanListener callback : callbackList) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onScanResult(final ScanResult result) {
        // Posted on the calling thread before any listener Runnable is queued.
        EventBusHelper.getDefault().post(ScanResultEvent.scanResult(result));
        for (final BleScanListener callback : this.callbackList) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onScanResult(result);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        for (final BleScanListener callback : this.callbackList) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        for (final BleScanListener callback : this.callbackList) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStop();
                        }
                    }
                });
            }
        }
    }

}
