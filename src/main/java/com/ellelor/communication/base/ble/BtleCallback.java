/*
 * Listener interface for AndroidBle events; every added listener receives each event on the thread
 * the Bluetooth stack calls back on.
 */
package com.ellelor.communication.base.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Events of AndroidBle, for whoever added itself with addCallback. */
public interface BtleCallback {

    void onScanResult(BluetoothDevice device, int rssi, String serviceUUID, Map<String, Object> advData);

    /**
     * AndroidBle passes "" as mac and the scan error code as type.
     */
    void onScanError(String mac, long type);

    void onConnectionStateChange(BluetoothDevice device, int status, int newState);

    void onServicesDiscovered(BluetoothDevice device, List<UUID> serviceUUIDs, int status);

    void onServicesObtain();

    void onCharacteristicChanged(BluetoothDevice device, byte[] data);

    void onCharacteristicRead(byte[] data, UUID uuid, int errorCode);
}
