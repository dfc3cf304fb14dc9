/*
 * Asks the GATT connection for a new ATT MTU. process starts the timer and calls requestMtu, and
 * onMtuChanged stops the timer, finishes the request and passes the reported MTU and status to the
 * listener. Status is not checked, so a failed negotiation also reaches onComplete.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.os.Build.VERSION_CODES;

import androidx.annotation.RequiresApi;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.Locale;

public class MtuRequest extends BaseIORequest {


    /**
     * The requested size. The value reported in onMtuChanged is the negotiated one and can differ.
     */
    public int mtu;

    public MtuRequest(String mac, IORequestOptions requestOptions, MtuListener callback, int mtu) {
        super(mac, callback, requestOptions);

        this.mtu = mtu;
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onMtuChanged for %s, mtu = %d, status = %d",
                    getBluetoothDevice().getAddress(), mtu, status));
        }

        // The request finishes for any status, so listeners have to check status themselves.
        finishRequest();
        if (null != callback && callback instanceof MtuListener) {
            ((MtuListener) callback).onComplete(mtu, status);
        }
    }

    @Override
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public void process() {
        startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "requestMtu for %s, mtu = %d", mac, mtu));
        }
        BluetoothGatt gatt = getBluetoothGatt();
        if (null == gatt) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(3200, "ble gatt null");
            return;
        }

        // A false return means the request was not sent, and it is reported as error 3200.
        if (!gatt.requestMtu(mtu)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "requestMtu failed"));
            }
            onError(3200, "requestMtu failed");
        }
    }

    @Override
    public String getRequestName() {
        return MtuRequest.class.getSimpleName();
    }


    public interface MtuListener extends RequestCallback {
        /**
         * mtu is the value delivered to onMtuChanged, not the requested field.
         */
        void onComplete(int mtu, int status);
    }
}
