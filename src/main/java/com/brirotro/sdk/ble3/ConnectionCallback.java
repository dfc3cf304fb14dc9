package com.brirotro.sdk.ble3;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;

/** Callback for data and values from a Bluetooth device.  */
public interface ConnectionCallback
{
    /**
     * Receives data from the device. Does nothing by default.
     *
     * @param device the device.
     * @param data Data received.
     */
    default void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {}

    /**
     * Receives a 16-bit value and a flag from the device.
     *
     * @param device the device.
     * @param characteristicUUID value in the range 0x0000 to 0xFFFF.
     * @param data flag reported with the value.
     */
    void onValueChanged(@NonNull BluetoothDevice device, @IntRange(from = 0x0000, to = 0xFFFF) final int characteristicUUID,
                        final boolean data);
}
