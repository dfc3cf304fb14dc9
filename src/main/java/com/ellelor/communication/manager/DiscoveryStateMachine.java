package com.ellelor.communication.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

import com.ellelor.communication.base.ble.AndroidBle;
import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.utils.Log;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one discovery sequence, state after state: a BLE scan (on the AndroidBle transport), a
 * classic Bluetooth inquiry, the Wi-Fi scale search, or a pause. STOP (or stop()) ends every
 * search still running and tells the listener. The Wi-Fi search goes on in the background until
 * then.
 */
@SuppressLint("MissingPermission")
class DiscoveryStateMachine {
    private static final String TAG = "DiscoveryStateMachine";

    enum DiscoveryState {
        BLE_DISCOVERY(5000),
        BLE_DISCOVERY_LONG(10000),
        BT_DISCOVERY(12000),
        WIFI_DISCOVERY(0),
        IDLE(500),
        IDLE_LONG(5000),
        STOP(0);

        /** How long the state lasts before the next one starts, in ms. */
        final long duration;

        DiscoveryState(long duration) {
            this.duration = duration;
        }
    }

    interface StateMachineListener {
        void onStateFinished();
    }

    private final StateMachineListener listener;
    private final long discoveryStartTime;
    private Timer timer;
    private WifiUtil wifi;
    private BleComm comm;
    private DiscoveryState[] states;
    private int index;
    /**
     * This is volatile so that isRunning can read it without taking the lock.
     */
    private volatile boolean running;

    DiscoveryStateMachine(StateMachineListener listener, long discoveryStartTime) {
        this.listener = listener;
        this.discoveryStartTime = discoveryStartTime;
    }

    synchronized void start(WifiUtil wifi, BleComm comm, DiscoveryState[] states) {
        Log.d(TAG, "start " + Arrays.toString(states) + " startTime = " + discoveryStartTime);
        this.wifi = wifi;
        this.comm = comm;
        this.states = states;
        this.index = 0;
        this.running = true;
        // A new Timer is made on each start, because a Timer cannot schedule again once it has
        // been cancelled.
        this.timer = new Timer("DiscoveryStateMachine");
        enter();
    }

    boolean isRunning() {
        return running;
    }

    synchronized void stop() {
        if (!running) {
            return;
        }
        finish();
    }

    /** Starts states[index] and schedules what follows it. */
    private void enter() {
        if (!running) {
            return;
        }
        // The sequence ends when it runs past the last state or reaches STOP, so states after a
        // STOP never run.
        if (index >= states.length || states[index] == DiscoveryState.STOP) {
            finish();
            return;
        }
        final DiscoveryState state = states[index];
        Log.d(TAG, "enter " + state);
        switch (state) {
            case BLE_DISCOVERY:
            case BLE_DISCOVERY_LONG:
                if (comm instanceof AndroidBle) {
                    ((AndroidBle) comm).startScan();
                }
                break;
            case BT_DISCOVERY:
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.startDiscovery();
                }
                break;
            case WIFI_DISCOVERY:
                if (wifi != null) {
                    wifi.startDiscovery();
                }
                break;
            default:
                break;
        }
        // WIFI_DISCOVERY and STOP last 0 ms, so the next state follows at once while the Wi-Fi
        // search keeps going.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This takes the same lock as start and stop, so a step and a stop never
                // interleave.
                synchronized (DiscoveryStateMachine.this) {
                    leave(state);
                    index++;
                    enter();
                }
            }
        }, state.duration);
    }

    /** Ends the scan a state started; the Wi-Fi search is left running until the sequence ends. */
    private void leave(DiscoveryState state) {
        if (state == DiscoveryState.BLE_DISCOVERY || state == DiscoveryState.BLE_DISCOVERY_LONG) {
            if (comm instanceof AndroidBle) {
                ((AndroidBle) comm).stopScan();
            }
        } else if (state == DiscoveryState.BT_DISCOVERY) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
        }
    }

    private void finish() {
        running = false;
        if (timer != null) {
            timer.cancel();
        }
        // index is the state in progress, or past the end once every state has run, so only that
        // state's scan needs ending.
        if (index < states.length) {
            leave(states[index]);
        }
        // The Wi-Fi search is stopped only here, and only if the sequence ever included
        // WIFI_DISCOVERY.
        if (wifi != null && Arrays.asList(states).contains(DiscoveryState.WIFI_DISCOVERY)) {
            wifi.stopDiscovery();
        }
        Log.d(TAG, "finished");
        listener.onStateFinished();
    }
}
