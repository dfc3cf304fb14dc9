package com.brirotro.sdk.common.ble.listener;

/**
 * Common type of the SDK's Bluetooth listeners.
 */
public interface BleListener {
}
