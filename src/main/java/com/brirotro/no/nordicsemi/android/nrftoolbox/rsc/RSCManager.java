/*
 * Handles a BLE device that must expose the Running Speed and Cadence service, on top of
 * BatteryManager's base connection handling. During service discovery, isRequiredServiceSupported
 * looks up the measurement characteristic and caches it in the outer field. initialize then
 * registers a parser for its notifications and queues the request that enables them. Each
 * notification is logged, parsed by the BLE library callback and forwarded as a measurement to
 * mCallbacks. The cached characteristic is shared by the manager and its inner GATT callback, and
 * it is cleared on disconnect.
 */
package com.brirotro.no.nordicsemi.android.nrftoolbox.rsc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirotro.no.nordicsemi.android.nrftoolbox.battery.BatteryManager;
import com.brirotro.sdk.ble2.RscDataFormatter;

import java.util.UUID;

import no.nordicsemi.android.ble.common.callback.rsc.RunningSpeedAndCadenceMeasurementDataCallback;
import no.nordicsemi.android.ble.data.Data;

public class RSCManager extends BatteryManager<RSCCallbacks> {
    public static final UUID RSC_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    private static final UUID RSC_MEASUREMENT_UUID = UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb");
    /**
     * Set during service discovery and read by initialize; it stays null until found and is reset
     * to null on disconnect.
     */
    private BluetoothGattCharacteristic measurementCharacteristic;

    public RSCManager(final Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BatteryManagerGattCallback createGattCallback() {
        return new RSCManagerGattCallback();
    }

    public class RSCManagerGattCallback extends BatteryManagerGattCallback {

        private RSCManagerGattCallback() {
            super();
        }

        @Override
        public void initialize() {
            super.initialize();

            // The parser is registered before notifications are enabled, so the first notification
            // already has a handler.
            setNotificationCallback(measurementCharacteristic).with(new RunningSpeedAndCadenceMeasurementDataCallback() {


                @Override
                public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                    // Logs the raw packet before super parses it; for a valid packet super then
                    // calls onRSCMeasurementReceived below.
                    log(Log.DEBUG, "\"" + RscDataFormatter.format(data) + "\" received");
                    super.onDataReceived(device, data);
                }

                @Override
                public void onRSCMeasurementReceived(@NonNull final BluetoothDevice device, final boolean running,
                                         final float instantaneousSpeed, final int instantaneousCadence,
                                         @Nullable final Integer strideLength,
                                         @Nullable final Long totalDistance) {
                    // strideLength and totalDistance are null when the packet leaves them out, and
                    // they are passed on unchanged.
                    mCallbacks.onRSCMeasurementReceived(
                            device, running,
                            instantaneousSpeed,
                            instantaneousCadence,
                            strideLength,
                            totalDistance);
                }
            });
            enableNotifications(measurementCharacteristic).enqueue();
        }


        @Override
        public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            // Returns true only if the RSC service holds the measurement characteristic; otherwise
            // the device does not count as supported.
            final BluetoothGattService service = gatt.getService(RSC_SERVICE_UUID);
            if (service != null) {
                measurementCharacteristic = service.getCharacteristic(RSC_MEASUREMENT_UUID);
            }

            return measurementCharacteristic != null;
        }


        @Override
        public void onDeviceDisconnected() {
            super.onDeviceDisconnected();
            // Clearing the field makes the next connection look the characteristic up again
            // instead of reusing one from the old GATT session.
            measurementCharacteristic = null;
        }
    }
}
