package com.ellelor.communication.base.comm;

/**
 * Receives what a protocol unpacks: a command with its payload, or a characteristic's value
 * keyed by UUID.
 */
public interface NewDataCallback {

    void haveNewData(int command, int length, byte[] data);

    /**
     * data is null when it reports that the characteristic uuid was just turned on.
     */
    void haveNewDataUuid(String uuid, byte[] data);
}
