/*
 * Callback that receives each Bluetooth device connection status change, annotated as non-null.
 */
package com.brirotro.sdk.listener;

import com.brinerio.models.BluetoothDeviceConnectionStatus;

import org.jetbrains.annotations.NotNull;

public interface ConnectionStatusListener {

    void onConnectionStatusChanged(@NotNull BluetoothDeviceConnectionStatus status);
}
