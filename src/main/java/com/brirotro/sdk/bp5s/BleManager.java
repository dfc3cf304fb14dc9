/*
 * Declares the SDK's Bluetooth surface as one type that callers can hold whatever the
 * implementation. Every per-device call names its target by a model Device, while checkBle,
 * enableBle, disableBle and the state listener calls take no device.
 */
package com.brirotro.sdk.bp5s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.model.Device;

import java.io.File;
import java.util.List;

/**
 * The BLE operations of the SDK: Bluetooth state, scanning, connecting, listeners, notifications
 * and OTA. DeviceHub implements them on the device connections; DefaultVitalBleManager (the base of
 * VitalClient) passes them on to DeviceHub.
 */
public interface BleManager {

    int checkBle();

    void enableBle();

    void disableBle();

    void registStateListener(BluetoothStateListener listener);

    void unregistStateListener(BluetoothStateListener listener);

    void startScan(ScanOptions options, BluetoothScanListener listener);

    void stopScan(BluetoothScanListener listener);

    void stopScan();

    void connect(Device device, BleConnectOptions options, BluetoothConnectListener listener);

    void disconnect(Device device);

    void disconnect(Device device, BluetoothConnectListener listener);

    void disconnectAll();

    int getConnectStatus(Device device);

    boolean isDeviceReady(Device device);

    boolean isConnected(Device device);

    boolean isConnecting(Device device);

    List<Device> getConnectedDeviceList();

    /**
     * Each unregister call below takes only the device, so a listener is dropped by the device it
     * was registered for, not by the listener object itself.
     */
    void registerSampleDataReceiver(Device device, SampleDataReceiveListener listener);

    void unregisterSampleDataReceiver(Device device);

    void registerDeviceStatusListener(Device device, DeviceStatusListener listener);

    void unregisterDeviceStatusListener(Device device);

    void registerDataReceiver(Device device, DataReceiveListener listener);

    void unregisterDataReceiver(Device device);

    /**
     * The loggable flag goes along with the request, and the result arrives through the callback
     * rather than as a return value.
     */
    void readRemoteRssi(Device device, Callback callback, boolean loggable);

    void requestMtu(Device device, int mtu, Callback callback, boolean loggable);

    /**
     * Unlike the calls around it, this returns its value directly instead of through a callback.
     */
    long getPatchClock(Device device);

    void enableNotification(Device device, Callback callback);

    void disableNotification(Device device, Callback callback);

    void startOTA(Device device, File file, OTAListener listener);

    void startOTA(Device device, File file, OTAListener listener, boolean notify);

    /**
     * Takes no device, so it acts on the manager as a whole rather than on one connection.
     */
    void destroy();
}
