/*
 * Reads one GATT characteristic as a request. process checks that the characteristic exists and is
 * readable and that a gatt is present, then starts the read. The result arrives later in
 * onCharacteristicRead, which stops the timer and either finishes and hands over the value or
 * reports an error. Failures caught before the read is sent use code 3200; a non-success status in
 * the callback uses 3208.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import com.brirotro.sdk.common.utils.ByteUtils;

import java.util.Locale;
import java.util.UUID;

public class CharacterRead extends BaseIORequest {

    /**
     * The UUIDs are fixed at construction and resolved against the gatt's services only when
     * process runs.
     */
    private final UUID service;
    private final UUID character;

    public CharacterRead(String deviceMac, IORequestOptions requestOptions, CharacterReadListener listener, UUID service, UUID character) {
        super(deviceMac, listener, requestOptions);
        this.service = service;
        this.character = character;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Timing stops before the status is examined, so it stops on both success and failure.
        stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicRead for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(characteristic.getService().getUuid()),
                    UUIDUtils.to32BitsString(characteristic.getUuid()),
                    ByteUtils.byteToString(characteristic.getValue())
            ));
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // finishRequest runs before onComplete, so the request is already finished when the
            // listener sees the value.
            finishRequest();
            ((CharacterReadListener)callback).onComplete(characteristic, status, characteristic.getValue());
        } else {
            // A non-success status goes to onError with 3208, and onComplete is not called.
            onError(3208, "onCharacteristicRead exception, status = " + status);
        }
    }

    @Override
    public void process() {
        // Timing starts before any check, so it is already running when an early onError below
        // ends the request.
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "readCharacteristic for %s: service = 0x%s, character = 0x%s",
                    getBluetoothDevice().getAddress(),
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character)
            ));
        }
        BluetoothGattCharacteristic characteristic = getCharacter(service, this.character);
        // A failed lookup ends the request with 3200 before the gatt is touched.
        if (characteristic == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            onError(3200, "characteristic not exist!");
            return;
        }
        // The property check is local, so a characteristic without read support fails without
        // calling readCharacteristic.
        if (!BluetoothUtils.isCharacteristicReadable(characteristic)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not readable!"));
            }
            onError(3200, "characteristic not readable!");
            return;
        }
        BluetoothGatt gatt = getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(3200, "ble gatt null");
            return;
        }
        // False means the platform did not start the read, so no callback follows and onError is
        // the only outcome; on true the value comes through onCharacteristicRead.
        boolean success = gatt.readCharacteristic(characteristic);
        if (!success) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "readCharacteristic failed"));
            }
            onError(3200, "readCharacteristic failed");
        }
    }

    @Override
    public String getRequestName() {
        return "CharacterRead";
    }

    /**
     * onComplete runs only on GATT_SUCCESS and gets the bytes from characteristic.getValue at
     * callback time; failures come through RequestCallback.onError.
     */
    public interface CharacterReadListener extends RequestCallback {
        void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value);
    }
}
