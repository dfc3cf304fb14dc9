/*
 * Writes a byte array to a characteristic as a series of GATT writes, one at a time. The
 * constructor builds valueArray from value with ArrayUtils.spliceArrays. process validates the
 * characteristic and sends the element at offset. Each onCharacteristicWrite checks the status and
 * that the reported value equals the element just sent, then advances offset and sends the next
 * one. After the last element the request finishes, and the listener gets the whole original
 * value.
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
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ByteUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CharacterWrite extends BaseIORequest {
    public UUID service;
    public UUID character;
    /**
     * Kept whole for logging and for onComplete; only the elements of valueArray are written.
     */
    public byte[] value;

    /**
     * Indexes the element of valueArray now in flight; volatile makes each update visible to
     * whichever thread runs the next callback.
     */
    public volatile int offset = 0;

    public List<byte[]> valueArray;

    public CharacterWrite(String deviceMac, IORequestOptions requestOptions, CharacterWriteListener listener, UUID service, UUID character, byte[] value) {
        super(deviceMac, listener, requestOptions);
        this.service = service;
        this.character = character;
        this.value = value;
        // The list built here with argument 20 is what actually goes over the air, element by
        // element.
        valueArray = ArrayUtils.spliceArrays(value, 20);
    }

    /**
     * A null element is replaced by ByteUtils.EMPTY_BYTES. A false return from writeCharacteristic
     * ends the request with 3200, since no callback will follow.
     */
    private void doWriteValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] val) {
        characteristic.setValue(val != null ? val : ByteUtils.EMPTY_BYTES);
        boolean success = gatt.writeCharacteristic(characteristic);
        if (!success) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeCharacteristic failed"));
            }
            onError(3200, "writeCharacteristic failed");
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Stopped on every chunk callback; the timer is restarted before the next chunk is sent.
        stopRequestTiming();
        byte[] v = characteristic.getValue();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicWrite for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(characteristic.getService().getUuid()),
                    UUIDUtils.to32BitsString(characteristic.getUuid()),
                    ByteUtils.byteToString(v)
            ));
        }
        // A success status alone is not enough: the reported value must also equal valueArray at
        // offset byte for byte, or the request fails with 3208.
        if (status == BluetoothGatt.GATT_SUCCESS && Arrays.equals(valueArray.get(offset), v)) {
            // Example with three elements: callbacks at offset 0 and 1 move offset to 1 and then
            // 2, and the callback at offset 2 equals size - 1, so the request finishes.
            if (offset == valueArray.size() - 1) {
                finishRequest();
                RequestCallback requestCallback = callback;
                // The type check before the cast means a null or differently typed callback is
                // skipped without error.
                if (requestCallback != null && requestCallback instanceof CharacterWriteListener) {
                    ((CharacterWriteListener) requestCallback).onComplete(characteristic, status, value);
                }
            } else {
                // offset moves before the next write, so the next callback is compared with the
                // new element.
                ++offset;
                startRequestTiming();
                doWriteValue(gatt, characteristic, valueArray.get(offset));
            }
        } else {
            onError(3208, "on characteristic write exception, status = " + status);
        }
    }

    @Override
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "writeCharacteristic for %s: service = 0x%s, character = 0x%s, value = 0x%s",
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
        // Accepts a characteristic that has either the write property or the no-response write
        // property.
        if (!BluetoothUtils.isCharacteristicWritable(characteristic)
                && !BluetoothUtils.isCharacteristicNoRspWritable(characteristic)) {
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
        // Only the element at offset, 0 on a fresh request, is sent here; onCharacteristicWrite
        // sends the rest.
        doWriteValue(gatt, characteristic, valueArray.get(offset));
    }

    @Override
    public String getRequestName() {
        return "CharacterWrite";
    }

    /**
     * onComplete receives the full original value, not the last element written.
     */
    public interface CharacterWriteListener extends RequestCallback {
        void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value);
    }
}
