/*
 * Fans each connection event out to every listener registered in the inherited callbackList. It
 * posts one Runnable per listener to the inherited handler, so listeners run on the handler's
 * thread instead of the caller's. Null entries are skipped, and parameters are captured as final
 * values, so each listener later receives exactly what the event carried. Delivery is
 * asynchronous: each method returns before any listener has run.
 */
package com.brirotro.sdk.common.ble.connect;

import com.brirotro.sdk.common.ble.poster.AbsPoster;

/**
 * Implements the same interface it delivers to, so it can be handed to an event source as if it
 * were a single listener.
 */
public class ConnectEventPoster extends AbsPoster<BleConnectListener> implements BleConnectListener {


    /**
     * Each listener gets its own post, so a listener that throws does not stop the loop from
     * posting to the rest.
     */
    @Override
    public void onConnected(final String mac) {
        // Listeners registered after this loop runs do not receive this event. A listener removed
        // afterwards may still receive it, since its post is already queued.
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnected(mac);
                    }
                });
        }
    }

    @Override
    public void onConnecting(final String mac) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnecting(mac);
                    }
                });
        }
    }

    /**
     * isForce is forwarded as given; nothing here interprets it.
     */
    @Override
    public void onDisConnecting(final String mac, final boolean isForce) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDisConnecting(mac, isForce);
                    }
                });
        }
    }

    @Override
    public void onDisconnected(final String mac, final boolean isForce) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDisconnected(mac, isForce);
                    }
                });
        }
    }

    /**
     * errorCode and errorMsg are forwarded as given, with no mapping or filtering.
     */
    @Override
    public void onError(final String mac, final int errorCode, final String errorMsg) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(mac, errorCode, errorMsg);
                    }
                });
        }

    }

    /**
     * All four values are forwarded as given; this class keeps no retry count of its own.
     */
    @Override
    public void onRetryConnect(final String mac, final int totalRetryCount, final int currentCount, final long timeout) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRetryConnect(mac, totalRetryCount, currentCount, timeout);
                    }
                });
        }
    }


    @Override
    public void onServiceReady(final String mac) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onServiceReady(mac);
                    }
                });
        }
    }

    @Override
    public void onStart(final String mac) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(mac);
                    }
                });
        }
    }

    @Override
    public void onTryReconnect(final String mac) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTryReconnect(mac);
                    }
                });
        }
    }

    @Override
    public void onTryScanning(final String mac) {
        for (final BleConnectListener callback : callbackList) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTryScanning(mac);
                    }
                });
            }
        }

    }

}
