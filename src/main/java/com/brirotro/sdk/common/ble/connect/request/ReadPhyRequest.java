/*
 * Asks the stack for the current transmit and receive PHY of the connection and hands both values,
 * with the status, to a PhyListener. On API 26 and above, process() calls readPhy() and the answer
 * arrives later in onPhyRead. On older versions, process() calls onPhyRead itself, so the request
 * starts and finishes within one call.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.exception.BleCode;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.Locale;

// reads the transmitter and receiver PHY (physical layer) of the LE connection;
// below API 26 it reports 1M PHY for both directions without asking the stack.
public class ReadPhyRequest extends BaseIORequest {

    public ReadPhyRequest(String mac, IORequestOptions requestOptions, PhyListener callback) {
        super(mac, callback, requestOptions);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        stopRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "readPhyRequest for %s, txPhy = %d, rxPhy = %d, status = %d",
                    getBluetoothDevice().getAddress(), txPhy, rxPhy, status));
        }

        // The request finishes for any status. A non-success status is passed to the listener
        // rather than to onError, so the caller must check it.
        finishRequest();
        if (callback != null && callback instanceof PhyListener) {
            ((PhyListener) callback).onComplete(txPhy, rxPhy, status);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void process() {
        startRequestTiming();

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "readPhyRequest for %s", mac));
        }

        BluetoothGatt gatt = getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(BleCode.REQUEST_EXCEPTION, "ble gatt null");
            return;
        }

        // The runtime check is needed despite @RequiresApi, which only informs lint; readPhy()
        // does not exist before API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            onPhyRead(gatt, 1, 1, BluetoothGatt.GATT_SUCCESS);
        } else {
            gatt.readPhy();
        }
    }

    @Override
    public String getRequestName() {
        return "ReadPhyRequest";
    }

    public interface PhyListener extends RequestCallback {
        void onComplete(int txPhy, int rxPhy, int status);
    }
}
