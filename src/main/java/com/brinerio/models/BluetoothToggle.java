/*
 * Carries one enable flag, fixed at construction and without a setter.
 */
package com.brinerio.models;

public final class BluetoothToggle {
    private final boolean enable;

    public BluetoothToggle(boolean enable) {
        this.enable = enable;
    }

    public final boolean getEnable() {
        return this.enable;
    }
}
