/*
 * Scan callbacks for BLE device discovery. Only onDeviceFound must be implemented, while start,
 * stop and error default to no-ops.
 */
package com.brirotro.sdk.ble;

import androidx.annotation.Keep;

import com.brirotro.sdk.common.ble.listener.BleListener;
import com.brirotro.sdk.model.Device;

@Keep
public interface BluetoothScanListener extends BleListener {

    void onDeviceFound(Device device);

    default void onStart(){}

    default void onStop(){}

    default void onError(int code, String msg){}

}
