/*
 * Sits between a BaseComm link and an instruction set for one mac. Outgoing bytes go to
 * comm.sendData unchanged, and incoming characteristic values go to the callback with their UUID.
 * Its registration with comm lasts from the constructor to destroy(). The framed-byte,
 * acknowledgement and finish hooks do nothing here.
 */
package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;

/**
 * Protocol of the devices that follow the Continua/Bluetooth SIG profiles (oximeters,
 * thermometers): nothing is framed, each characteristic value goes to the instruction set as it
 * is, keyed by its UUID.
 */
public class BleCommContinueProtocol implements BaseCommProtocol {
    private BaseComm comm;
    private final String mac;
    private NewDataCallback callback;

    public BleCommContinueProtocol(BaseComm comm, String mac, NewDataCallback callback) {
        this.comm = comm;
        this.mac = mac;
        this.callback = callback;
        // The registration is made under this mac, and destroy() removes that same entry.
        comm.addCommNotify(mac, this);
    }

    @Override
    public void packageData(String mac, byte[] data) {
        // The mac argument, not the field, picks the target.
        comm.sendData(mac, data);
    }

    @Override
    public void packageData(byte[] data) {
        comm.sendData(mac, data);
    }

    @Override
    public void packageDataAsk(byte[] data) {
    }

    @Override
    public void packageDataFinish() {
    }

    @Override
    public void unPackageData(byte[] data) {
    }

    @Override
    public void unPackageDataUuid(String uuid, byte[] data) {
        // The callback is null after destroy(), or when none was given, and the value is then
        // dropped.
        if (callback != null) {
            callback.haveNewDataUuid(uuid, data);
        }
    }

    @Override
    public void setInsSet(NewDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isIdentified() {
        return false;
    }

    @Override
    public void destroy() {
        if (comm != null) {
            // Unregister while comm is still set, then clear both references.
            comm.removeCommNotify(mac);
        }
        comm = null;
        callback = null;
    }
}
