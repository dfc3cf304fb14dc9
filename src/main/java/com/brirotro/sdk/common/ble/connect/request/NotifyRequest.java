/*
 * Turns notifications for one characteristic on or off in two stages. process() first sets the
 * local notification flag on the BluetoothGatt and fills the client configuration descriptor, then
 * starts an asynchronous descriptor write. A successful request completes only when the stack
 * answers through onDescriptorWrite. Any failed lookup or rejected call in process() ends the
 * request through onError with REQUEST_EXCEPTION, and no write is sent. On success the listener
 * receives the enable flag that was requested, not a value read back from the device.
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
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Enables or disables notification for a characteristic.
 * In [NotifyRequest] we first turn the notification on or off locally, and then write the
 * CLIENT_CHARACTERISTIC_CONFIG descriptor of the characteristic.
 *
 */
public class NotifyRequest extends BaseIORequest {

    /**
     * UUID of the GATT service that holds the target characteristic; process() resolves it
     * together with character before doing anything else.
     */
    public UUID service;

    /**
     * UUID of the target characteristic; process() shadows this name with a local
     * BluetoothGattCharacteristic, so there the field is read as this.character.
     */
    public UUID character;

    /**
     * true puts ENABLE_NOTIFICATION_VALUE into the descriptor and false puts
     * DISABLE_NOTIFICATION_VALUE; the same flag is passed back to the listener on success.
     */
    public boolean enable;

    /**
     * The callback is typed as NotifyChangeListener so that onDescriptorWrite can cast it and
     * report completion.
     */
    public NotifyRequest(String mac, IORequestOptions requestOptions, NotifyChangeListener callback, UUID service, UUID character, boolean enable) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.enable = enable;
    }

    // when the descriptor write completes, onDescriptorWrite is called back,
    // here we can be aware of
    // whether the notification setting operation is successful or not
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Timing stops before the status check, so both success and failure close the window
        // opened by startRequestTiming in process().
        stopRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "onCharacteristicNotificationSet for %s: status = %d, service = 0x%s, character = 0x%s, descriptor = 0x%s",
                    getBluetoothDevice().getAddress(), status,
                    UUIDUtils.to32BitsString(descriptor.getCharacteristic().getService().getUuid()),
                    UUIDUtils.to32BitsString(descriptor.getCharacteristic().getUuid()),
                    UUIDUtils.to32BitsString(descriptor.getUuid())));
        }

        // Only GATT_SUCCESS (0) counts as done; any other status goes to onError, and the
        // listener's onComplete is not called.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // finishRequest runs before the listener is told, so the request is already settled
            // when onComplete fires.
            finishRequest();
            if (callback != null && callback instanceof NotifyChangeListener) {
                ((NotifyChangeListener) callback).onComplete(enable);
            }
        } else {
            onError(BleCode.REQUEST_EXCEPTION, "set notify failed");
        }
    }

    @Override
    public void process() {
        startRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "setCharacteristicNotification for %s, service = %s, character = %s, enable = %b",
                    mac, UUIDUtils.to32BitsString(service), UUIDUtils.to32BitsString(this.character), enable));
        }

        // Returns null when either the service or the characteristic is absent, and both cases
        // fail with the same message.
        BluetoothGattCharacteristic character = getCharacter(service, this.character);
        if (character == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "characteristic not exist!");
            return;
        }

        // Checked before the GATT is touched, so a characteristic without notify support fails
        // here before any local flag changes.
        if (!BluetoothUtils.isCharacteristicNotifyable(character)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not notifyable!"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "characteristic not notifyable!");
            return;
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "ble gatt null");
            return;
        }

        // step 1. set characteristic's notification indicator to enable or disable
        boolean isSuccess = gatt.setCharacteristicNotification(character, enable);
        // setCharacteristicNotification only changes how the local stack routes incoming
        // notifications; the peripheral is not told anything until the descriptor write in step 4.
        if (!isSuccess) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "setCharacteristicNotification failed"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "setCharacteristicNotification failed");
            return;
        }

        // step 2. get the descripter
        BluetoothGattDescriptor descriptor =
                character.getDescriptor(BleConstants.CLIENT_CHARACTERISTIC_CONFIG);
        // Without the client characteristic configuration descriptor the peripheral cannot be told
        // to start or stop sending, so the request fails. The local flag set in step 1 is left as
        // it was set.
        if (descriptor == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "getDescriptor for notify null!"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "getDescriptor for notify null!");
            return;
        }

        // step 3. put the notification value into Descriptor
        boolean valueSuccess = descriptor.setValue(enable ?
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        // A false result means the value was not stored in the descriptor, so writing it would
        // send nothing useful.
        if (!valueSuccess) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "setValue for notify descriptor failed!"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "setValue for notify descriptor failed!");
            return;
        }

        // step 4. write the descriptor
        boolean writeValueSuccess = gatt.writeDescriptor(descriptor);
        // A true result only means the write was queued. The outcome arrives later in
        // onDescriptorWrite, which is why success is not reported here.
        if (!writeValueSuccess) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeDescriptor for notify failed"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "writeDescriptor for notify failed");
        }
    }

    @Override
    public String getRequestName() {
        return "NotifyRequest";
    }

    /**
     * Receives the requested enable flag once the descriptor write succeeds; failures go through
     * the RequestCallback error path instead.
     */
    public interface NotifyChangeListener extends RequestCallback {
        void onComplete(boolean enable);
    }
}
