/*
 * Undoes the setup made by DiscoveryStarter once the state machine reports that its sequence has
 * finished. It clears the discovering flag, unregisters the classic Bluetooth receiver and removes
 * the BLE callback from the same comm. Then it calls the caller's stop callback, if one was given.
 * The USB receiver is left registered.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.base.ble.AndroidBle;

class StateCallback implements DiscoveryStateMachine.StateMachineListener {
    public final DiscoveryStarter starter;

    public StateCallback(DiscoveryStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onStateFinished() {
        DiscoveryUtil.setDiscovering(starter.owner, false);
        DiscoveryUtil.unregisterBtReceiverStatic(starter.owner);
        if (starter.comm != null && starter.comm instanceof AndroidBle) {
            ((AndroidBle) starter.comm).removeCallback(DiscoveryUtil.getBleCallback(starter.owner));
        }
        // Called last, so a listener that starts a new discovery from onStop finds discovering
        // already false and its receivers cleared.
        if (starter.callback != null) {
            starter.callback.onStop();
        }
    }
}
