package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.ble.BleUnPackageData2;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;

/**
 * Protocol of the classic Bluetooth products, one device per link: a command goes out as one
 * frame (head 0xB0, length, 0x00, sequence, payload, checksum, as in ECGUSBCommProtocol), and
 * the byte stream that comes back is cut into 0xA0 frames by BleUnPackageData2.
 */
public class BtCommProtocol implements BaseCommProtocol {
    private BaseComm comm;
    private BleUnPackageData2 unpacker;
    private int sequence = 1;

    public BtCommProtocol(BaseComm comm, NewDataCallback callback) {
        this.comm = comm;
        unpacker = new BleUnPackageData2(null);
        unpacker.addBleCommCallback(callback);
        comm.addCommNotify(this);
    }

    @Override
    public synchronized void packageData(byte[] data) {
        // Five framing bytes: head, length, frame byte, sequence and checksum. The payload, device
        // type included, is copied whole.
        byte[] output = new byte[data.length + 5];
        output[0] = (byte) 0xB0;
        // Worked example: a 3-byte payload gives an 8-byte frame with length 5.
        output[1] = (byte) (output.length - 3);
        output[2] = 0x00;
        output[3] = (byte) sequence;
        System.arraycopy(data, 0, output, 4, data.length);
        // Same checksum as the BLE frames, so both links stay byte-compatible on the device side.
        output[output.length - 1] = BleCommProtocol.checksum(output);
        // The sequence rises by 2 per command and wraps within 8 bits.
        sequence = (sequence + 2) & 0xFF;
        if (comm != null) {
            // One device per link, so no mac is needed to address it.
            comm.sendData(null, output);
        }
    }

    @Override
    public void packageData(String mac, byte[] data) {
        packageData(data);
    }

    @Override
    public void packageDataAsk(byte[] data) {
        packageData(data);
    }

    /**
     * Each command goes out whole at once, so there is no queue to advance.
     */
    @Override
    public void packageDataFinish() {
    }

    @Override
    public void unPackageData(byte[] data) {
        if (unpacker != null) {
            unpacker.unPackageData(data);
        }
    }

    @Override
    public void unPackageDataUuid(String uuid, byte[] data) {
    }

    @Override
    public void setInsSet(NewDataCallback callback) {
        unpacker.addBleCommCallback(callback);
    }

    @Override
    public boolean isIdentified() {
        return false;
    }

    @Override
    public void destroy() {
        comm = null;
        unpacker = null;
    }
}
