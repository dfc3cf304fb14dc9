/*
 * Turns bond and pairing broadcasts into bus events. A bond-state change posts a BondEvent holding
 * the whole Intent under "intent", and a pairing request posts an empty PairRequestEvent. Any
 * other action is ignored, and every event goes out through EventBusHelper's default instance.
 */
package com.brirotro.sdk.common.ble.connect.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brirotro.sdk.common.ble.connect.event.BondEvent;
import com.brirotro.sdk.common.ble.connect.event.PairRequestEvent;
import com.brirotro.sdk.common.ble.connect.event.base.Event;
import com.brirotro.sdk.common.utils.EventBusHelper;

public class BondStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning early on a null intent or an empty action keeps the string compares below from
        // running on null.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        // This filter ignores case, but the branches below use exact equals, so only exact-case
        // actions post anything.
        if (!intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                && !intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            return;
        }
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            Event event = new BondEvent();
            // The Intent is passed whole, so subscribers read whatever they need from its extras.
            event.addData("intent", intent);
            EventBusHelper.getDefault().post(event);
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            PairRequestEvent event = new PairRequestEvent();
            EventBusHelper.getDefault().post(event);
        }
    }
}
