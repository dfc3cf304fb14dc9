package com.ellelor.communication.base.ble;

import com.ellelor.communication.base.comm.BaseComm;

import java.util.UUID;

/** A BLE transport: besides raw writes it reaches a device's GATT services directly. */
public interface BleComm extends BaseComm {

    /**
     * Finds serviceUuid on the device at mac and turns on notifications (indicate false) or
     * indications (indicate true) of notifyCharUuid. writeCharUuid, when not null, is the
     * characteristic commands are written to; infoServiceUuid is the service whose values are
     * read as device information. Values that arrive go to the registered protocol by UUID, and
     * a null value for notifyCharUuid reports that it was turned on.
     */
    void getService(String mac, String serviceUuid, String writeCharUuid, String notifyCharUuid,
                    String infoServiceUuid, boolean indicate);

    /** Reads a characteristic once; the value arrives by UUID. False if the read can't start. */
    boolean Obtain(String mac, UUID serviceUuid, UUID charUuid);
}
