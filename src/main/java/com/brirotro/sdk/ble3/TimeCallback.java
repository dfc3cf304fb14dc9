package com.brirotro.sdk.ble3;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.Calendar;

import no.nordicsemi.android.ble.data.Data;

/** Callback for time received from a device.  */
public interface TimeCallback
{
    /**
     * Time has been received from the device.
     *
     * @param deviceID the device that time has been received from.
     * @param time     Received time.
     * @param isSynchronized flag reported with the time.
     */
    void onTimeReceived(@NonNull BluetoothDevice deviceID, @NonNull Calendar time, boolean isSynchronized);

    /**
     * Receives data from the device. Does nothing by default.
     *
     * @param deviceID the device that data has been received from.
     * @param data     Received data.
     */
    default void onInvalidDataReceived(@NonNull BluetoothDevice deviceID, @NonNull Data data) {}
}
