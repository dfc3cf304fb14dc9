package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.NewDataCallback;

/**
 * Frames what an instruction set sends and unpacks what the device sends back, handing the
 * result to the instruction set (its NewDataCallback).
 */
public interface BaseCommProtocol {

    /** Frames a command for the device at mac (or characteristic uuid) and sends it. */
    void packageData(String mac, byte[] data);

    /**
     * Sends to the device the protocol was made for.
     */
    void packageData(byte[] data);

    /** Frames and sends an acknowledgement. */
    void packageDataAsk(byte[] data);

    /** Called by the transport once the last frame was written. */
    void packageDataFinish();

    /** Bytes received from the device. */
    void unPackageData(byte[] data);

    /** A characteristic value received from the device. */
    void unPackageDataUuid(String uuid, byte[] data);

    /**
     * Replaces the instruction set that gets the unpacked data.
     */
    void setInsSet(NewDataCallback callback);

    /**
     * BleCommContinueProtocol always answers false.
     */
    boolean isIdentified();

    /**
     * Unregisters from the transport; nothing is sent through the protocol afterwards.
     */
    void destroy();
}
