package com.ellelor.communication.base.protocol;

import android.content.Context;

import com.ellelor.communication.base.ble.BleUnPackageData;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Frame protocol of the BLE products, the counterpart of BleUnPackageData: each frame is
 * head 0xB0, length, frame byte, sequence, payload, checksum (low byte of the sum from index 2).
 * A payload of up to 15 bytes goes in one frame with frame byte 0x00. A longer one is split into
 * n frames of at most 20 bytes; frame byte (n - 1) << 4 | index, the index counting down from
 * n - 1, and the sequence rising by 2 from frame to frame. The payload starts with the device
 * type and the command, which the first frame carries.
 */
public class BleCommProtocol implements BaseCommProtocol {
    private static final int MAX_FRAME = 20;
    private static final int MAX_PAYLOAD = MAX_FRAME - 5;

    private BaseComm comm;
    private final String mac;
    private BleUnPackageData unpacker = new BleUnPackageData();
    private final Queue<byte[]> pendingFrames = new LinkedList<byte[]>();
    private boolean sending = false;
    private int sequence = 1;

    public BleCommProtocol(Context context, BaseComm comm, String mac, byte deviceType, NewDataCallback callback) {
        this.comm = comm;
        this.mac = mac;
        unpacker.addBleCommCallback(callback);
        comm.addCommNotify(mac, this);
    }

    /** The frames for one payload, in sending order. */
    synchronized byte[][] frames(byte[] payload) {
        int count = payload.length <= MAX_PAYLOAD ? 1 : (payload.length + MAX_PAYLOAD - 1) / MAX_PAYLOAD;
        byte[][] out = new byte[count][];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            int len = Math.min(MAX_PAYLOAD, payload.length - offset);
            byte[] frame = new byte[len + 5];
            frame[0] = (byte) 0xB0;
            frame[1] = (byte) (len + 2);
            frame[2] = count == 1 ? 0x00 : (byte) (((count - 1) << 4) | (count - 1 - i));
            frame[3] = (byte) sequence;
            System.arraycopy(payload, offset, frame, 4, len);
            frame[frame.length - 1] = checksum(frame);
            offset += len;
            sequence = (sequence + 2) & 0xFF;
            out[i] = frame;
        }
        return out;
    }

    static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        return (byte) sum;
    }

    @Override
    public synchronized void packageData(String mac, byte[] data) {
        for (byte[] frame : frames(data)) {
            pendingFrames.offer(frame);
        }
        if (!sending) {
            sendNext();
        }
    }

    @Override
    public void packageData(byte[] data) {
        packageData(mac, data);
    }

    @Override
    public void packageDataAsk(byte[] data) {
        packageData(mac, data);
    }

    @Override
    public synchronized void packageDataFinish() {
        if (pendingFrames.isEmpty()) {
            sending = false;
        } else {
            sendNext();
        }
    }

    private void sendNext() {
        sending = true;
        byte[] frame = pendingFrames.poll();
        if (comm != null) {
            comm.sendData(mac, frame);
        }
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
    public synchronized void destroy() {
        if (comm != null) {
            comm.removeCommNotify(mac);
        }
        comm = null;
        unpacker = null;
        pendingFrames.clear();
    }
}
