package com.brirotro.sdk.common.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Map;
import java.util.UUID;

/**
 * The services a device offers after discovery: service UUID to its characteristics by UUID.
 */
public class BleGattProfile {

    private final Map<UUID, Map<UUID, BluetoothGattCharacteristic>> services;

    /**
     * Keeps the given map itself, so later changes to that map show here.
     */
    public BleGattProfile(Map<UUID, Map<UUID, BluetoothGattCharacteristic>> services) {
        this.services = services;
    }
}
