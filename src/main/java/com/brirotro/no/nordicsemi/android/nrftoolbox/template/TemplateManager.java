/*
 * Handles a BLE connection built on BatteryManager. It requires a heart rate measurement
 * characteristic and the Generic Access device name characteristic, and it optionally uses the
 * body sensor location characteristic. Service discovery caches these in fields of the outer
 * class. initialize then queues an MTU request, followed by the request that enables measurement
 * notifications; packets are logged and device events reach mCallbacks. setDeviceName writes a new
 * name in packets split to the current MTU. Requests run in the order they are enqueued, and every
 * cached characteristic is reset to null on disconnect.
 */
package com.brirotro.no.nordicsemi.android.nrftoolbox.template;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brirotro.no.nordicsemi.android.nrftoolbox.battery.BatteryManager;
import com.brirotro.sdk.ble2.HeartRateDataFormatter;
import com.brirotro.sdk.events.AbstractDataParser;

import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

/**
 * This implements the Heart Rate profile.
 */
public class TemplateManager extends BatteryManager<TemplateCallbacks> {
    public final static UUID HEART_RATE_SERVICE_UUID = UUID.fromString("0000180D-0000-1000-8000-00805f9b34fb");
    private final static UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002A37-0000-1000-8000-00805f9b34fb");
    private final static UUID BODY_SENSOR_LOCATION_UUID = UUID.fromString("00002A38-0000-1000-8000-00805f9b34fb");
    private final static UUID GENERIC_ACCESS_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private final static UUID DEVICE_NAME_UUID = UUID.fromString("00002A00-0000-1000-8000-00805f9b34fb");
    /**
     * These three fields are filled during service discovery, used by the queued requests and
     * cleared in onDeviceDisconnected.
     */
    private BluetoothGattCharacteristic heartRateMeasurementCharacteristic;
    private BluetoothGattCharacteristic deviceNameCharacteristic;

    private BluetoothGattCharacteristic bodySensorLocationCharacteristic;

    public TemplateManager(final Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BatteryManagerGattCallback createGattCallback() {
        return new TemplateGattCallback();
    }

    /**
     * Encodes the name with Data.from and queues the write. split() breaks the value into packets
     * that fit the MTU, and the with callback logs each packet. With an MTU of 43, each packet
     * carries up to 40 bytes, so a 50-byte name goes out as 40 bytes and then 10 bytes. done or
     * fail is logged once after the whole write.
     */
    public void setDeviceName(final String name) {
        log(Log.VERBOSE, "Changing device name to \"" + name + "\"");
        writeCharacteristic(deviceNameCharacteristic, Data.from(name))
                .split()
                .with((device, data) -> logBytesSent(device, data))
                .done(device -> logDeviceNameSet(name, device))
                .fail((device, status) -> logDeviceNameFailure(device, status))
                .enqueue();
    }

    public class TemplateGattCallback extends BatteryManagerGattCallback {
        private TemplateGattCallback() {
            super();
        }

        @Override
        public void initialize() {
            super.initialize();
            // Because it is enqueued first, the MTU request runs before notifications are enabled.
            // The done handler does nothing, since with already logs the negotiated value.
            requestMtu(43).with((device, mtu) -> logMtuChanged(device, mtu))
                    .done(device -> { noOp(device); })
                    .fail((device, mtu) -> logMtuNotSupported(device, mtu))
                    .enqueue();

            // The parser is registered before notifications are enabled, so the first notification
            // already has a handler.
            setNotificationCallback(heartRateMeasurementCharacteristic).with(new AbstractDataParser() {
                @Override
                public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                    // The raw packet is logged before super handles it.
                    log(Log.DEBUG, HeartRateDataFormatter.format(data));
                    super.onDataReceived(device, data);
                }

                @Override
                public void onInvalidDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                    // Invalid packets are only logged and never reach mCallbacks.
                    log(Log.WARN,  "Invalid data received: " + data);
                }

                @Override
                public void onDeviceEvent(@NonNull final BluetoothDevice device, final int event) {
                    // Each device event from the parser is passed straight on to the callbacks.
                    mCallbacks.onDeviceEvent( device, event);
                }
            });
            // with logs the value written to turn notifications on, and done or fail logs whether
            // that write succeeded.
            enableNotifications(heartRateMeasurementCharacteristic)
                    .with((device, data) -> logDataWritten(device, data))
                    .done(device -> logNotificationsEnabled(device))
                    .fail((device, status) -> logNotificationsFailed(device, status))
                    .enqueue();
        }


        private void logMtuChanged(BluetoothDevice device, int mtu) {
            log(Log.DEBUG, "MTU changed to " + mtu);
        }

        private void logMtuNotSupported(BluetoothDevice device, int mtu) {
            log(Log.WARN, "MTU change not supported");
        }

        @Override
        public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            // Returns true only when both the measurement and the device name characteristics are
            // non-null after these lookups.
            final BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE_UUID);
            if (service != null) {
                heartRateMeasurementCharacteristic = service
                        .getCharacteristic(HEART_RATE_MEASUREMENT_UUID);
            }

            final BluetoothGattService gasService = gatt.getService(GENERIC_ACCESS_SERVICE_UUID);
            if (gasService != null) {
                deviceNameCharacteristic = gasService.getCharacteristic(DEVICE_NAME_UUID);
            }
            return heartRateMeasurementCharacteristic != null && deviceNameCharacteristic != null;
        }

        @Override
        public boolean isOptionalServiceSupported(@NonNull final BluetoothGatt gatt) {
            // super still runs, but the value returned here depends only on the body sensor
            // location characteristic.
            super.isOptionalServiceSupported(gatt);
            final BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE_UUID);
            if (service != null) {
                bodySensorLocationCharacteristic = service
                        .getCharacteristic(BODY_SENSOR_LOCATION_UUID);
            }
            return bodySensorLocationCharacteristic != null ;
        }

        @Override
        public void readBodySensorLocation() {
            super.readBodySensorLocation();
            // The read is queued after the base class's work, and its result goes to logReadValue.
            readCharacteristic(bodySensorLocationCharacteristic).with((device, data) -> {
                logReadValue(device, data);
            }).enqueue();
        }

        private void logDataWritten(BluetoothDevice device, Data data) {
            log(Log.DEBUG, "Data sent: " + data);
        }

        private void logNotificationsEnabled(BluetoothDevice device) {
            log(Log.DEBUG, "Notifications enabled successfully");
        }

        private void logNotificationsFailed(BluetoothDevice device, int status) {
            log(Log.WARN, "Failed to enable notifications");
        }

        private void logReadValue(BluetoothDevice device, Data data) {
            // The first byte is read as an unsigned 8-bit value; a single byte 0x05 logs "Value
            // '5' has been read!". An empty payload takes the warning branch instead of reading a
            // missing byte.
            if (data.size() > 0) {
                Integer odt = data.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                log(Log.DEBUG, "Value '" + odt + "' has been read!");
            } else {
                log(Log.WARN, "Value is empty!");
            }
        }

        @Override
        public void onDeviceDisconnected() {
            super.onDeviceDisconnected();
            // Clearing all three fields makes the next connection rediscover them instead of
            // reusing characteristics from the old GATT session.
            heartRateMeasurementCharacteristic = null;
            deviceNameCharacteristic = null;
            bodySensorLocationCharacteristic = null;
        }
    }

    /**
     * Runs once per packet of a split write, so a long name logs several byte counts.
     */
    private void logBytesSent(BluetoothDevice device, Data data) {
        log(Log.DEBUG, data.size() + " bytes were sent");
    }


    private void logDeviceNameSet(String name,BluetoothDevice device) {
        log(Log.DEBUG, "Device name set to \"" + name + "\"");

    }

    private void logDeviceNameFailure(BluetoothDevice device, int status) {
        log(Log.WARN, "Failed to change device name");

    }
    private static void noOp(BluetoothDevice device) {
    }
}
