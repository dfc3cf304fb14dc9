package com.ellelor.communication.control;

/** A connected device as the manager holds it. */
public interface DeviceControl {

    /** Starts talking to the device once the link is up (identify handshake or connected report). */
    void init();

    void disconnect();

    /** Drops the instruction set; later commands report an invalid state. */
    void destroy();

    /** The firmware-upgrade side of the control, as UpgradeControl drives it; null for a device that has none. */
    default UpDeviceControl getUpDeviceControl() {
        // Devices without firmware upgrade keep this default, so callers must check for null.
        return null;
    }
}
