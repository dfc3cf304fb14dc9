/*
 * Starts one discovery run on the scan handler thread for a given sequence of states. It marks the
 * owning DiscoveryUtil as discovering and then registers only the listeners that the sequence
 * needs. The BLE scan callback is added when the sequence holds a BLE state. The classic Bluetooth
 * receiver is added when it holds BT_DISCOVERY. The USB attach receiver is added when the array is
 * one of the shared arrays returned by DiscoveryUtil's getters. Last, it stores and starts a new
 * DiscoveryStateMachine whose StateCallback points back to this starter, so the same comm and stop
 * callback are used to undo the setup.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.base.ble.AndroidBle;
import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState;
import com.ellelor.communication.utils.Log;

import java.util.Arrays;

class DiscoveryStarter implements Runnable {
    public final DiscoveryUtil owner;
    public final DiscoveryState[] states;
    public final BleComm comm;
    /**
     * May be null; StateCallback calls onStop on it only when it is set.
     */
    public final DiscoveryUtil.StopCallback callback;

    public DiscoveryStarter(DiscoveryUtil owner, DiscoveryState[] states, BleComm comm, DiscoveryUtil.StopCallback callback) {
        this.owner = owner;
        this.states = states;
        this.comm = comm;
        this.callback = callback;
    }

    @Override
    public void run() {
        DiscoveryUtil.setDiscovering(owner, true);
        Log.d(DiscoveryUtil.LOG_TAG, "start state machine, states = " + Arrays.toString(states));

        // BLE_DISCOVERY and BLE_DISCOVERY_LONG both need the scan callback on AndroidBle before
        // the machine starts, so that results reach DiscoveryUtil's handleDiscoveredDevice.
        if (DiscoveryUtil.containsState(owner, states, DiscoveryState.BLE_DISCOVERY) ||
                DiscoveryUtil.containsState(owner, states, DiscoveryState.BLE_DISCOVERY_LONG)) {
            Log.d(DiscoveryUtil.LOG_TAG, "register ble callback");
            // 注册BLE回调
            if (comm != null && comm instanceof AndroidBle) {
                Log.d(DiscoveryUtil.LOG_TAG, "register ble callback");
                ((AndroidBle) comm).addCallback(DiscoveryUtil.getBleCallback(owner));
            }
        }

        if (DiscoveryUtil.containsState(owner, states, DiscoveryState.BT_DISCOVERY)) {
            Log.d(DiscoveryUtil.LOG_TAG, "register bt receiver");
            // 注册BT接收器
            DiscoveryUtil.registerBtReceiver(owner);
        }

        // Compared by array identity, not contents. For example, wifiStartSeq holds the same
        // states as wifiUsbSeq but is a different array, so it gets no USB receiver. usbStartSeq,
        // passed by startDiscovery2, matches getUsbStates() and does get one.
        if (states == DiscoveryUtil.getUsbStates() ||
                states == DiscoveryUtil.getBleMixStates() ||
                states == DiscoveryUtil.getBtOnlyStates() ||
                states == DiscoveryUtil.getBleStopStates() ||
                states == DiscoveryUtil.getWifiUsbStates() ||
                states == DiscoveryUtil.getWifiBtStates() ||
                states == DiscoveryUtil.getWifiBleShortStates() ||
                states == DiscoveryUtil.getWifiBtMixSeq() ) {
            Log.d(DiscoveryUtil.LOG_TAG, "register usb receiver");
            DiscoveryUtil.registerUsbReceiver(owner);
        }

        // The machine is stored on the owner first because the next line reads it back from there,
        // and stopDiscovery also looks for it there. The start time recorded by startDiscovery2 is
        // handed to the machine.
        DiscoveryUtil.setStateMachine(owner, new DiscoveryStateMachine(new StateCallback(this), owner.getDiscoveryStartTime()));
        DiscoveryUtil.getStateMachine(owner).start(DiscoveryUtil.getHs5Scanner(owner),
                comm, states);
    }
}
