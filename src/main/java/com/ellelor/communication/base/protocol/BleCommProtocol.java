package com.ellelor.communication.base.protocol;

import android.content.Context;

import com.ellelor.communication.base.ble.BleUnPackageData;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Frame protocol of the BLE products, the counterpart of BleUnPackageData: each frame is
 * head 0xB0, length (bytes after the first three), frame byte, sequence, device type, data,
 * checksum (low byte of the sum from index 2). The payload an instruction set hands over is the
 * device type followed by the command and its parameters. Up to 14 bytes of command and
 * parameters go in one 20-byte frame with frame byte 0x00; more are split into n frames, frame
 * byte (n - 1) << 4 | index with the index counting down from n - 1, each frame repeating the
 * device type, the sequence rising by 2 from frame to frame.
 */
public class BleCommProtocol implements BaseCommProtocol {
    private static final int MAX_FRAME = 20;
    /**
     * Six bytes of each frame go to head, length, frame byte, sequence, device type and checksum,
     * which leaves 14 of the 20 for command and parameters.
     */
    private static final int MAX_DATA = MAX_FRAME - 6;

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
        // The payload must hold at least the device type; an empty array throws here.
        byte type = payload[0];
        int dataLength = payload.length - 1;
        // Worked example: 30 bytes of command and parameters give (30 + 13) / 14 = 3 frames,
        // carrying 14, 14 and 2 bytes.
        int count = dataLength <= MAX_DATA ? 1 : (dataLength + MAX_DATA - 1) / MAX_DATA;
        byte[][] out = new byte[count][];
        int offset = 1;
        for (int i = 0; i < count; i++) {
            int len = Math.min(MAX_DATA, payload.length - offset);
            byte[] frame = new byte[len + 6];
            frame[0] = (byte) 0xB0;
            // The length counts the bytes after the first three, so a full 20-byte frame carries
            // 17.
            frame[1] = (byte) (frame.length - 3);
            // For three frames the frame bytes are 0x22, 0x21 and 0x20, so the last frame sent
            // ends in index 0.
            frame[2] = count == 1 ? 0x00 : (byte) (((count - 1) << 4) | (count - 1 - i));
            frame[3] = (byte) sequence;
            frame[4] = type;
            System.arraycopy(payload, offset, frame, 5, len);
            frame[frame.length - 1] = checksum(frame);
            offset += len;
            // The sequence moves on per frame, not per payload, and wraps within 8 bits; starting
            // at 1 it stays odd.
            sequence = (sequence + 2) & 0xFF;
            out[i] = frame;
        }
        return out;
    }

    static byte checksum(byte[] frame) {
        int sum = 0;
        // Signed bytes are summed, but the cast keeps only the low 8 bits, which equal those of
        // the unsigned sum.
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
        // Only one frame is in flight: the next leaves only when packageDataFinish reports the
        // previous one done.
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
        // Clearing the flag on an empty queue lets the next packageData send at once instead of
        // waiting.
        if (pendingFrames.isEmpty()) {
            sending = false;
        } else {
            sendNext();
        }
    }

    /**
     * Callers hold the lock and have just checked or filled the queue.
     */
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
