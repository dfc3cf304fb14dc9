/*
 * Pairs one BluetoothGatt handle, fixed at construction, with a mutable connection status that
 * starts as NotConnected and a closed flag that starts false.
 */
package com.ellelor.communication.base.ble;

import android.bluetooth.BluetoothGatt;

/**
 * This Class is internal use, not for developer.
 */
class BleDevice {

    public enum Status {
        NotConnected,
        Connecting,
        Connected,
        Disconnected
    }

    private final BluetoothGatt gatt;
    private Status status;
    private boolean closed = false;

    public int count = 0;

    public BleDevice(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.status = Status.NotConnected;
    }

    /**
     * No transition order is enforced here; any Status value may replace any other.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public Status getStatus() {
        return status;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
