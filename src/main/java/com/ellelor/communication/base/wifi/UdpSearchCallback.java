package com.ellelor.communication.base.wifi;

/** Receives each UDP packet a Wi-Fi device sends back. */
public interface UdpSearchCallback {

    /**
     * Called on the receiving thread with a copy trimmed to the packet's length.
     */
    void searchUdpNotify(byte[] data);
}
