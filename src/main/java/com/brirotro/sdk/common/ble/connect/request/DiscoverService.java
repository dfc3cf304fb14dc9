/*
 * Runs GATT service discovery for one device. process starts the timer and calls discoverServices.
 * onServicesDiscovered stops the timer and then either finishes the request and calls the
 * listener's onComplete, or reports error 3200. The request timeout comes from a BleConnectOptions
 * instance, which is a default one unless setOptions replaces it.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.Locale;

public class DiscoverService extends BaseIORequest {

    /**
     * A default instance built from the Builder, used only for its service discovery timeout.
     */
    private BleConnectOptions options = new BleConnectOptions.Builder().build();

    public DiscoverService(String mac, IORequestOptions requestOptions, DiscoverServiceListener callback) {
        super(mac, callback, requestOptions);
    }


    @Override
    public long getRequestTimeout() {
        // The timeout is read on each call, so options set through setOptions apply from the next
        // call on.
        return options.getServiceDiscoverTimeout();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onServicesDiscovered for %s: status = %d",
                    getBluetoothDevice().getAddress(), status));
        }

        // Any non-success status goes to onError. On success the listener gets only a completion
        // signal, with no service data.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishRequest();
            if (null != callback && callback instanceof DiscoverServiceListener) {
                ((DiscoverServiceListener) callback).onComplete();
            }
        } else {
            onError(3200, "REQUEST_EXCEPTION");
        }
    }

    @Override
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "discoverService for %s", mac));
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (null == gatt) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "discoverService but gatt is null!"));
            }
            onError(3200, "discoverService but gatt is null!");
            return;
        }

        // Discovery is started right here. Only the report of a failed start is deferred.
        final boolean result = gatt.discoverServices();

        // A false result is reported later through mMainHandler rather than within process. A true
        // result posts a runnable that does nothing.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!result) {
                    if (requestOptions.isLoggable()) {
                        BluetoothLog.e(String.format(Locale.US, "discoverServices failed"));
                    }
                    onError(3200, "discoverServices failed");
                }
            }
        });
    }

    @Override
    public String getRequestName() {
        return DiscoverService.class.getSimpleName();
    }

    public void setOptions(BleConnectOptions options) {
        this.options = options;
    }


    public interface DiscoverServiceListener extends RequestCallback {
        void onComplete();
    }
}
