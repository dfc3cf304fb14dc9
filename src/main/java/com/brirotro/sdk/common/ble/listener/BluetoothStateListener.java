package com.brirotro.sdk.common.ble.listener;

/**
 * Told when the phone's Bluetooth is switched on or off.
 */
public interface BluetoothStateListener {

    /**
     * Implementations must use these method names exactly as spelled.
     */
    void onBlutoothOpen();

    void onBlutoothClose();
}
