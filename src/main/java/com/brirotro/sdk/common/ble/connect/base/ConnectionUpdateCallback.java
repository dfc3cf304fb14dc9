/*
 * Declares an optional hook for connection-parameter updates whose default ignores the update.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothGatt;

public interface ConnectionUpdateCallback {
    default void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status){}
}
