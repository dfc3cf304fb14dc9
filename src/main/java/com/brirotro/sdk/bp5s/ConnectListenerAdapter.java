/*
 * Holds one device and one listener fixed at construction. Every callback ignores the MAC string
 * it receives and passes the held device instead, and each one does nothing when the listener is
 * null.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.model.Device;

/**
 * Passes the MAC-based connection callbacks of the BLE layer on to a BluetoothConnectListener as
 * callbacks for one Device.
 */
public class ConnectListenerAdapter implements BleConnectListener {
    /**
     * This is never compared with the MAC of a callback, so an adapter must be made for each
     * device and handed only to that device's connection.
     */
    public final Device device;
    public final BluetoothConnectListener listener;

    public ConnectListenerAdapter(Device device, BluetoothConnectListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onStart(String mac) {
        if (listener != null) listener.onStart(device);
    }

    @Override
    public void onConnecting(String mac) {
        if (listener != null) listener.onConnecting(device);
    }

    @Override
    public void onConnected(String mac) {
        if (listener != null) listener.onConnected(device);
    }

    @Override
    public void onServiceReady(String mac) {
        if (listener != null) listener.onServiceReady(device);
    }

    /**
     * The force flag passes through as given, for both disconnecting and disconnected.
     */
    @Override
    public void onDisConnecting(String mac, boolean isForce) {
        if (listener != null) listener.onDisConnecting(device, isForce);
    }

    @Override
    public void onDisconnected(String mac, boolean isForce) {
        if (listener != null) listener.onDisconnected(device, isForce);
    }

    /**
     * The retry counts and the timeout are passed on unchanged.
     */
    @Override
    public void onRetryConnect(String mac, int totalRetryCount, int currentCount, long timeout) {
        if (listener != null) listener.onRetryConnect(device, totalRetryCount, currentCount, timeout);
    }

    @Override
    public void onTryReconnect(String mac) {
        if (listener != null) listener.onTryReconnect(device);
    }

    /**
     * This is the one callback whose name changes: scanning again is reported as onTryRescanning.
     */
    @Override
    public void onTryScanning(String mac) {
        if (listener != null) listener.onTryRescanning(device);
    }

    @Override
    public void onError(String mac, int errorCode, String errorMsg) {
        if (listener != null) listener.onError(device, errorCode, errorMsg);
    }
}
