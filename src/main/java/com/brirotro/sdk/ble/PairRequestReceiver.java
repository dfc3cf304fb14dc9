/*
 * Answers Bluetooth PIN pairing requests automatically, but only for devices whose name
 * DeviceNameFilter accepts. It ignores other broadcasts, missing devices and unsupported names.
 * For the PIN pairing variant, it aborts the broadcast and sets a PIN derived from the device
 * name.
 */
package com.brirotro.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brirotro.sdk.bp5s.DeviceNameFilter;
import com.brirotro.sdk.common.utils.ClsUtils;
import com.brirotro.sdk.blemanager.DataCipher;

public class PairRequestReceiver extends BroadcastReceiver {
    /**
     * Holds the PIN most recently set; each PIN request overwrites the initial value with the
     * derived code.
     */
    public String pairingPin = "123456";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (!BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) return;
            BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (d == null) return;
            String name = d.getName();
            if (!DeviceNameFilter.isSupported(name)) return;
            try {
                // The variant is read by its string key; Integer.MIN_VALUE is the fallback when
                // the extra is absent, so a missing variant never matches the PIN case.
                int  type= intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", Integer.MIN_VALUE);
                if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    // abortBroadcast stops lower-priority receivers from getting this ordered
                    // broadcast.
                    abortBroadcast();
                    pairingPin = DataCipher.derivePairingCode(d.getName());
                    ClsUtils.setPin(d.getClass(), d, pairingPin);
                }
            } catch (Exception e) {
                // Any exception from reading the extra, deriving the PIN or setting it is only
                // printed.
                e.printStackTrace();
            }
        }
    }
}
