package com.ellelor.communication.base.comm;

import com.ellelor.communication.base.protocol.BaseCommProtocol;

/**
 * A transport (BLE, Bluetooth, USB, Wi-Fi) that sends raw bytes to a device and hands what the
 * device sends back to the protocol registered for it.
 */
public interface BaseComm {

    /** Writes data to the device at mac; a single-device transport ignores the mac. */
    void sendData(String mac, byte[] data);

    /** Registers the protocol that unpacks what the device at mac sends. */
    void addCommNotify(String mac, BaseCommProtocol protocol);

    /** Registers the protocol of a single-device transport. */
    void addCommNotify(BaseCommProtocol protocol);

    /**
     * From then on, data from the device at mac is no longer unpacked.
     */
    void removeCommNotify(String mac);

    /**
     * Only asks for the disconnect; the state change arrives later.
     */
    void disconnect(String mac);

    /** Closes a single-device transport. */
    void disconnect();
}
