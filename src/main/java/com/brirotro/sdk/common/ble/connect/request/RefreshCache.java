/*
 * Asks BluetoothUtils to drop the system's cached GATT service table for the connected device and
 * reports the result synchronously. No GATT callback is awaited. process() decides success from
 * the boolean that refreshGattCache returns. It then either calls onError, or finishes the request
 * and notifies the RefreshCacheListener in the same call.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;

import java.util.Locale;

// clears the system's cached GATT services for the device
public class RefreshCache extends BaseIORequest {

    /**
     * Convenience form that passes null request options to the main constructor.
     */
    public RefreshCache(String mac, RefreshCacheListener callback) {
        this(mac, null, callback);
    }

    @Override
    public void process() {
        startRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "refreshDeviceCache for %s", mac));
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "ble gatt null");
            return;
        }

        final boolean result = BluetoothUtils.refreshGattCache(gatt);
        if (!result) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format("refreshDeviceCache failed"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "refreshDeviceCache failed");
        } else {
            // On success the request is finished and the listener is told before stopRequestTiming
            // runs, so the timing window also covers the callback.
            finishRequest();
            if (callback != null && callback instanceof RefreshCacheListener) {
                ((RefreshCacheListener) callback).onComplete();
            }
            stopRequestTiming();
        }
    }

    /**
     * Main constructor; the listener is stored by the base class and cast back to
     * RefreshCacheListener in process().
     */
    public RefreshCache(String mac, IORequestOptions requestOptions, RefreshCacheListener callback) {
        super(mac, callback, requestOptions);
    }

    @Override
    public String getRequestName() {
        return "RefreshCache";
    }

    public interface RefreshCacheListener extends RequestCallback {
        void onComplete();
    }
}
