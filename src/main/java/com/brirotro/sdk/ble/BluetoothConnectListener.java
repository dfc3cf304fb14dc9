/*
 * Connection lifecycle callbacks for one BLE device, covering connecting, scanning, reconnecting,
 * disconnecting, readiness and errors. Every method has an empty default body, so an implementer
 * overrides only the events it cares about.
 */
package com.brirotro.sdk.ble;

import com.brirotro.sdk.common.ble.listener.BleListener;
import com.brirotro.sdk.model.Device;

public interface BluetoothConnectListener extends BleListener {
    default void onStart(Device device){

    }

    default void onConnecting(Device device){

    }

    default void onConnected(Device device){

    }

    /**
     * The isForce flag is passed through unchanged, so listeners can tell forced disconnects from
     * other ones.
     */
    default void onDisconnected(Device device,boolean isForce){

    }

    default void onEnableNotify(Device device){

    }

    default void onServiceReady(Device device){

    }

    default void onDeviceReady(Device device){

    }

    /**
     * The default returns false for implementers that do not override it.
     */
    default boolean onResume(Device device){
        return false;
    }

    default void onDisConnecting(Device device,boolean isForce){

    }

    default void onTryRescanning(Device device){

    }

    default void onStartScan(Device device){

    }

    default void onStopScan(Device device){

    }

    default void onTryReconnect(Device device){

    }

    default void onError(Device device, int code, String msg){

    }

    /**
     * Retry reports carry the total retry budget, the current attempt number and the timeout for
     * that attempt.
     */
    default void onRetryConnect(Device device, int totalRetryCount, int currentCount, long timeout) {

    }
}
