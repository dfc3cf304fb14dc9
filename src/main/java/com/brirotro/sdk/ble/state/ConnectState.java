/*
 * Bundles a device, a step name and the connect options into one object; the three factories fix
 * the step string so callers share one spelling, while the constructor accepts any string.
 */
package com.brirotro.sdk.ble.state;

import android.bluetooth.BluetoothDevice;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

/**
 * Connection-state event posted on the SDK's event bus for one device: event names the step
 * ("RESUME", "START_SCAN", "STOP_SCAN", "ON_DISCONNECTED" ...).
 */
public class ConnectState {
    /**
     * These fields are public and not final, so any holder of the event can read or replace them
     * after it is built.
     */
    public BluetoothDevice device;
    public String event;
    public BleConnectOptions options;

    public ConnectState(BluetoothDevice device, String event, BleConnectOptions options) {
        this.device = device;
        this.event = event;
        this.options = options;
    }

    public static ConnectState resume(BluetoothDevice device, BleConnectOptions options) {
        return new ConnectState(device, "RESUME", options);
    }

    public static ConnectState startScan(BluetoothDevice device, BleConnectOptions options) {
        return new ConnectState(device, "START_SCAN", options);
    }

    public static ConnectState stopScan(BluetoothDevice device, BleConnectOptions options) {
        return new ConnectState(device, "STOP_SCAN", options);
    }
}
