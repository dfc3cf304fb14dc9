/*
 * Writes one value inside an Android reliable-write transaction. process begins the transaction
 * and sends the value. onCharacteristicWrite compares the reported value with what was sent and
 * either executes or aborts the transaction, and onReliableWriteCompleted then ends the request.
 * The characteristic from the write callback is kept in a field because the completion callback
 * does not receive one. The timer started in process runs across both callbacks and stops only at
 * completion.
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

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class CharacterWriteReliable extends BaseIORequest {
    public UUID service;
    public UUID character;
    public byte[] value;
    /**
     * Set in onCharacteristicWrite and read in onReliableWriteCompleted, where it is handed to
     * onComplete.
     */
    private BluetoothGattCharacteristic characteristic;

    public CharacterWriteReliable(String deviceMac, CharacterWriteReliableListener listener, UUID service, UUID character, byte[] value) {
        // Delegates with requestOptions set to null, leaving options to BaseIORequest.
        this(deviceMac, null, listener, service, character, value);
    }

    public CharacterWriteReliable(String deviceMac, IORequestOptions requestOptions, CharacterWriteReliableListener listener, UUID service, UUID character, byte[] value) {
        super(deviceMac, listener, requestOptions);
        this.service = service;
        this.character = character;
        this.value = value;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Stored here because onReliableWriteCompleted gets no characteristic but onComplete needs
        // one.
        this.characteristic = characteristic;
        // The value the write callback reports for the queued write, checked against what was sent
        // before committing.
        byte[] v = characteristic.getValue();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicWriteReliable for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(characteristic.getService().getUuid()),
                    UUIDUtils.to32BitsString(characteristic.getUuid()),
                    ByteUtils.byteToString(characteristic.getValue())
            ));
        }
        // Example: sending {1,2} and seeing {1,2} executes; seeing {1,3} or a failed status
        // aborts.
        if (status == BluetoothGatt.GATT_SUCCESS && Arrays.equals(value, v)) {
            // Execution only commits the transaction; the request stays open until
            // onReliableWriteCompleted reports the outcome.
            gatt.executeReliableWrite();
        } else {
            // Aborting before onError cancels the transaction rather than leaving it pending on
            // the gatt.
            gatt.abortReliableWrite();
            onError(3208, "onCharacteristicWriteReliable exception, status = " + status);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        // The only place this class stops timing, so one timeout covers the write, the check and
        // the commit.
        stopRequestTiming();
        if (requestOptions.isLoggable()) {
            // Logs the request's own service, character and value fields rather than the stored
            // characteristic.
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicReliableWriteComplete for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character),
                    ByteUtils.byteToString(value)
            ));
        }
        // Success finishes the request and then notifies the listener; any other status goes to
        // onError with 3208.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishRequest();
            RequestCallback requestCallback = callback;
            // The type check before the cast means a null or differently typed callback is skipped
            // without error.
            if (requestCallback != null && requestCallback instanceof CharacterWriteReliableListener) {
                ((CharacterWriteReliableListener) requestCallback).onComplete(characteristic, status, value);
            }
        } else {
            onError(3208, "on characteristic write exception, status = " + status);
        }
    }

    @Override
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "writeCharacteristicReliable for %s: service = 0x%s, character = 0x%s, value = 0x%s",
                    getBluetoothDevice().getAddress(),
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character),
                    ByteUtils.byteToString(value)
            ));
        }
        BluetoothGattCharacteristic characteristic = getCharacter(service, character);
        if (characteristic == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            onError(3200, "characteristic not exist!");
            return;
        }
        // Only the write property is accepted here; unlike CharacterWrite, a characteristic with
        // only no-response write fails with 3200.
        if (!BluetoothUtils.isCharacteristicWritable(characteristic)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not writable!"));
            }
            onError(3200, "characteristic not writable!");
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
        // A null value is sent as ByteUtils.EMPTY_BYTES.
        characteristic.setValue(value != null ? value : ByteUtils.EMPTY_BYTES);
        // 开始
        gatt.beginReliableWrite();
        // The write is issued after beginReliableWrite so that it joins the transaction; if it
        // does not start, the transaction is aborted before onError reports 3200.
        boolean success = gatt.writeCharacteristic(characteristic);
        if (!success) {
            gatt.abortReliableWrite();
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeCharacteristic failed"));
            }
            onError(3200, "writeCharacteristic failed");
        }
    }

    @Override
    public String getRequestName() {
        return "CharacterWrite";
    }

    /**
     * onComplete gets the characteristic kept from the write callback and the request's original
     * value.
     */
    public interface CharacterWriteReliableListener extends RequestCallback {
        void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value);
    }
}
