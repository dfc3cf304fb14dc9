/*
 * Turns indications on or off for one characteristic. process checks that the characteristic
 * exists and passes BluetoothUtils.isCharacteristicIndicatable, switches local delivery with
 * setCharacteristicNotification, then writes the client characteristic configuration descriptor
 * with the enable or disable value. The result of that write, seen in onDescriptorWrite, finishes
 * the request or reports error 3200. If the local switch fails, no descriptor write is sent, and
 * every failed check ends in onError(3200).
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.brirotro.sdk.common.ble.BleConstants;
import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;

import java.util.Locale;
import java.util.UUID;

public class IndicateRequest extends BaseIORequest {

    public UUID service;
    public UUID character;
    /**
     * When true, ENABLE_INDICATION_VALUE is written, and when false, DISABLE_NOTIFICATION_VALUE is
     * written.
     */
    public boolean enable;

    public IndicateRequest(String mac, IORequestOptions requestOptions, IndicateListener callback, UUID service, UUID character, boolean enable) {
        super(mac, callback, requestOptions);

        this.service = service;
        this.character = character;
        this.enable = enable;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The outcome depends only on status: success finishes the request and calls onComplete,
        // and anything else reports an error.
        stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishRequest();
            if (null != callback && callback instanceof IndicateListener) {
                ((IndicateListener) callback).onComplete();
            }
        } else {
            onError(3200, "set indicate failed");
        }
    }

    @Override
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "setCharacteristicIndication for %s"
                            + ", service = 0x%s, character = 0x%s, enable = %b",
                    mac, UUIDUtils.to32BitsString(service), UUIDUtils.to32BitsString(character),
                    enable
            ));
        }

        BluetoothGattCharacteristic bc = getCharacter(service, character);
        if (bc == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            onError(3200, "characteristic not exist!");
            return;
        }

        // A characteristic rejected here fails before the BluetoothGatt is touched.
        if (!BluetoothUtils.isCharacteristicIndicatable(bc)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not indicatable!"));
            }
            onError(3200, "characteristic not indicatable!");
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

        // This changes only local delivery of indications. The peripheral is told through the
        // descriptor write below.
        boolean result = gatt.setCharacteristicNotification(bc, enable);
        if (!result) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "setCharacteristicIndication failed"));
            }
            onError(3200, "setCharacteristicIndication failed");
            return;
        }

        // The descriptor is looked up by BleConstants.CLIENT_CHARACTERISTIC_CONFIG under this
        // characteristic.
        BluetoothGattDescriptor bd = bc.getDescriptor(BleConstants.CLIENT_CHARACTERISTIC_CONFIG);
        if (null == bd) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "getDescriptor for indicate null!"));
            }
            onError(3200, "getDescriptor for indicate null!");
            return;
        }

        // DISABLE_NOTIFICATION_VALUE clears both the notification and indication bits of the
        // configuration descriptor, so it also serves to turn indications off.
        boolean value =
                bd.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        if (!value) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "setValue for indicate descriptor failed!"));
            }
            onError(3200, "setValue for indicate descriptor failed!");
            return;
        }

        // A false return means no onDescriptorWrite will come, so the error is reported here.
        boolean result1 = gatt.writeDescriptor(bd);

        if (!result1) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeDescriptor for indicate failed"));
            }
            onError(3200, "writeDescriptor for indicate failed");
        }
    }

    @Override
    public String getRequestName() {
        return IndicateRequest.class.getSimpleName();
    }

    /**
     * Called only after a successful descriptor write, with no arguments.
     */
    public interface IndicateListener extends RequestCallback {
        void onComplete();
    }
}
