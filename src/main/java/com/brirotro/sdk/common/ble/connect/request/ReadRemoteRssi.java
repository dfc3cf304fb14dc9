/*
 * Asks the stack for the remote device's signal strength over the open GATT connection and reports
 * the value and its status to a ReadRssiListener. process() only issues the read. The result comes
 * back asynchronously in onReadRemoteRssi, which stops the timing and finishes the request. A
 * missing GATT, or a read the stack refuses, ends the request through onError.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.Locale;

// reads the signal strength (RSSI) of the connected remote device
public class ReadRemoteRssi extends BaseIORequest {

    public ReadRemoteRssi(String mac, IORequestOptions requestOptions, ReadRssiListener callback) {
        super(mac, callback, requestOptions);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        stopRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "onReadRemoteRssi for %s, rssi = %d, status = %d", mac, rssi, status));
        }

        // Finishes for every status, including failures, so a failed read reaches the listener as
        // a non-success status rather than through onError.
        finishRequest();
        if (callback != null && callback instanceof ReadRssiListener) {
            ((ReadRssiListener) callback).onComplete(rssi, status);
        }
    }

    @Override
    public void process() {
        startRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "readRemoteRssi for %s", mac));
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "ble gatt null");
            return;
        }

        boolean readSuccess = gatt.readRemoteRssi();
        // false means the read was never queued, so no onReadRemoteRssi callback will follow and
        // the request has to fail here.
        if (!readSuccess) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "readRemoteRssi failed"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "readRemoteRssi failed");
        }
    }

    @Override
    public String getRequestName() {
        return "ReadRemoteRssi";
    }

    public interface ReadRssiListener extends RequestCallback {
        void onComplete(int rssi, int status);
    }
}
