/*
 * Builds the subclass's GATT callback once and reuses it; when the optional Battery Service holds
 * a Battery Level characteristic, the callback reads it once, enables notifications and logs each
 * one-byte value as a percentage. The characteristic is cleared on disconnect or when services are
 * invalidated.
 */
package com.brirotro.no.nordicsemi.android.nrftoolbox.battery;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;

/**
 * Stands for the nRF Toolbox sample's BatteryManager (Nordic sample code relocated under this
 * package; no registry serves it): a Nordic BleManager base whose GATT callback also reads the
 * Battery Level of the optional Battery Service and logs it as it changes.
 */
public abstract class BatteryManager<T> extends BleManager {

    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    protected T mCallbacks;
    private BatteryManagerGattCallback gattCallback;

    public BatteryManager(final Context context) {
        super(context);
    }

    public void setManagerCallbacks(T callbacks) {
        mCallbacks = callbacks;
    }

    @NonNull
    public abstract BatteryManagerGattCallback createGattCallback();

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        if (gattCallback == null) {
            gattCallback = createGattCallback();
        }
        return gattCallback;
    }

    public abstract class BatteryManagerGattCallback extends BleManagerGattCallback {
        private BluetoothGattCharacteristic batteryLevelCharacteristic;

        @Override
        protected void initialize() {
            if (batteryLevelCharacteristic == null) return;
            setNotificationCallback(batteryLevelCharacteristic).with((device, data) -> logBatteryLevel(data));
            readCharacteristic(batteryLevelCharacteristic).with((device, data) -> logBatteryLevel(data)).enqueue();
            enableNotifications(batteryLevelCharacteristic).enqueue();
        }

        @Override
        protected boolean isOptionalServiceSupported(@NonNull final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(BATTERY_SERVICE_UUID);
            if (service != null) {
                batteryLevelCharacteristic = service.getCharacteristic(BATTERY_LEVEL_UUID);
            }
            return batteryLevelCharacteristic != null;
        }

        /** Hook for profiles with a Body Sensor Location characteristic; the battery part reads none. */
        public void readBodySensorLocation() {
        }

        @Override
        protected void onServicesInvalidated() {
            batteryLevelCharacteristic = null;
        }

        @Override
        protected void onDeviceDisconnected() {
            batteryLevelCharacteristic = null;
        }

        private void logBatteryLevel(no.nordicsemi.android.ble.data.Data data) {
            Integer level = data.size() == 1 ? data.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) : null;
            log(Log.INFO, level != null ? "Battery Level received: " + level + "%" : "Invalid Battery Level data: " + data);
        }
    }
}
