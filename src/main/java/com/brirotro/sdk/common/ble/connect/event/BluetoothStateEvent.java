/*
 * Carries one int Bluetooth state in a public, mutable field.
 */
package com.brirotro.sdk.common.ble.connect.event;

public class BluetoothStateEvent {
    public int state;

    public BluetoothStateEvent(int state) {
        this.state = state;
    }
}
