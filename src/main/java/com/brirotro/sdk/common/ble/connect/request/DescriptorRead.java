/*
 * Reads one GATT descriptor identified by service, characteristic and descriptor UUIDs. process
 * starts the timer, resolves the characteristic and then the descriptor, checks for a
 * BluetoothGatt and calls readDescriptor. The result arrives in onDescriptorRead, which stops the
 * timer and then either finishes the request and hands the descriptor's bytes to the listener, or
 * reports error 3200. Each failed lookup step in process ends in onError(3200) with a message
 * naming that step.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.Locale;
import java.util.UUID;

public class DescriptorRead extends BaseIORequest {

    /**
     * The UUIDs are set at construction and used by process to locate the descriptor.
     */
    public UUID service;
    public UUID character;
    public UUID descriptor;

    public DescriptorRead(String mac, IORequestOptions requestOptions,
                          DescriptorReadListener callback,
                          UUID service, UUID character, UUID descriptor) {
        super(mac, callback, requestOptions);

        this.service = service;
        this.character = character;
        this.descriptor = descriptor;
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
        // The timer is stopped for every status, before the outcome is chosen.
        stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "onDescriptorRead for %s: status = %d, service = 0x%s, character = 0x%s, descriptor = 0x%s",
                    getBluetoothDevice().getAddress(), status,
                    UUIDUtils.to32BitsString(descriptor.getCharacteristic().getService().getUuid()),
                    UUIDUtils.to32BitsString(descriptor.getCharacteristic().getUuid()),
                    UUIDUtils.to32BitsString(descriptor.getUuid()))
            );
        }

        // Only GATT_SUCCESS calls finishRequest here. Other statuses go through onError instead.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishRequest();
            // The data comes from getValue() on the descriptor passed to this callback, not on the
            // one looked up in process.
            if (null != callback && callback instanceof DescriptorReadListener) {
                ((DescriptorReadListener) callback).onComplete(descriptor, status, descriptor.getValue());
            }
        } else {
            onError(3200, "onDescriptorRead exception");
        }
    }

    @Override
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "readDescriptor for %s: service = 0x%s, character = 0x%s, descriptor = 0x%s",
                    getBluetoothDevice().getAddress(),
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character),
                    UUIDUtils.to32BitsString(descriptor)
            ));
        }

        // A null result means this service and characteristic pair was not found, and the request
        // fails before the descriptor lookup.
        BluetoothGattCharacteristic bc = getCharacter(service, character);
        if (bc == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            onError(3200, "characteristic not exist!");
            return;
        }

        // The descriptor is searched only under the characteristic just found.
        BluetoothGattDescriptor bd = bc.getDescriptor(descriptor);

        if (bd == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "descriptor not exist"));
            }
            onError(3200, "descriptor not exist");
            return;
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (null == gatt) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(3200, "ble gatt null");
            return;
        }

        // A false return means the read was not started and no onDescriptorRead will follow, so
        // the error is reported right away.
        boolean result = gatt.readDescriptor(bd);
        if (!result) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "readDescriptor failed"));
            }
            onError(3200, "readDescriptor failed");
        }
    }

    @Override
    public String getRequestName() {
        return DescriptorRead.class.getSimpleName();
    }


    /**
     * data holds the descriptor's value as it was when the read callback arrived.
     */
    public interface DescriptorReadListener extends RequestCallback {
        void onComplete(BluetoothGattDescriptor descriptor, int status, byte[] data);
    }
}
