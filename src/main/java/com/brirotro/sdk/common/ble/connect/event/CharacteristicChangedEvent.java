/*
 * A plain holder for a characteristic change: the device, the characteristic and its data bytes,
 * all public and unset until assigned.
 */
package com.brirotro.sdk.common.ble.connect.event;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicChangedEvent {
    public BluetoothDevice device;
    public BluetoothGattCharacteristic characteristic;
    public byte[] data;
}
