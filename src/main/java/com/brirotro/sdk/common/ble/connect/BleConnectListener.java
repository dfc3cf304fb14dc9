/*
 * Callback that receives each connection-lifecycle event of one device, keyed by MAC;
 * BleDeviceManager passes implementations to BleConnectMaster through connect and disconnect.
 */
package com.brirotro.sdk.common.ble.connect;

/**
 * Connection events of one device, by MAC address.
 */
public interface BleConnectListener {

    void onStart(String mac);

    void onConnecting(String mac);

    void onConnected(String mac);

    void onServiceReady(String mac);

    void onDisConnecting(String mac, boolean isForce);

    void onDisconnected(String mac, boolean isForce);

    void onRetryConnect(String mac, int totalRetryCount, int currentCount, long timeout);

    void onTryReconnect(String mac);

    void onTryScanning(String mac);

    void onError(String mac, int errorCode, String errorMsg);
}
