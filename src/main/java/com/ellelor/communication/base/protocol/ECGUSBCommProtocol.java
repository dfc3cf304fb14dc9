/*
 * Frames outgoing payloads into packets carrying a head byte, length, sequence number and trailing
 * checksum, and sends them through the comm link it registers with in the constructor. It also
 * parses incoming packets: it checks their length and checksum, drops ACK-sized frames and
 * repeated commands, and passes the body to the attached callbacks. The sequence counter is shared
 * by both directions: sending advances it by two, and each received packet overwrites it with the
 * peer's sequence. Packets stored in sentPackets are keyed by their sequence and removed when a
 * reply with the next sequence arrives.
 */
package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.DataNotify;
import com.ellelor.communication.base.comm.DataNotifyImpl;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.utils.Log;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 心电USB命令协议， 包括打包和解包
 */
public class ECGUSBCommProtocol implements BaseCommProtocol {

    private BaseComm comm;
    private DataNotify notify;
    private byte headByte = (byte) 0xB0;
    private boolean identified = false;
    /**
     * Kept in 0..255 by advanceSequence; it is stored and written to the frame as its low byte.
     */
    private int sequence = 1;
    /**
     * Keys are sequence values masked to 0..255, holding the full frame sent with that sequence.
     */
    private ConcurrentHashMap<Integer, byte[]> sentPackets = new ConcurrentHashMap<Integer, byte[]>();
    // 上次收到的命令序号
    private int lastCommand = -1;
    // 上次收到的命令type
    private int lastType = -1;

    /**
     * The instance registers itself with comm so that incoming data reaches the unPackage methods.
     */
    public ECGUSBCommProtocol(BaseComm comm, NewDataCallback newData) {
        this.comm = comm;
        comm.addCommNotify(this);
        notify = new DataNotifyImpl();
        notify.attach(newData);
    }

    @Override
    public boolean isIdentified() {
        return identified;
    }


    @Override
    public void packageData(byte[] data) {
        // Short frame layout: head, length byte, 0x00, sequence, payload, checksum, so five bytes
        // of overhead.
        byte output[] = new byte[data.length + 5];
        output[0] = headByte;
        // Length counts everything after the first three bytes: a 3-byte payload gives an 8-byte
        // frame and a length of 5.
        output[1] = (byte) (output.length - 3);
        output[2] = 0x00;
        output[3] = (byte) sequence;
        System.arraycopy(data, 0, output, 4, data.length);
        output[output.length - 1] = computeChecksum(output);
        sentPackets.put(0xFF & sequence, output);
        // Two steps per send, so a send at 254 leaves the next send at 0.
        advanceSequence();
        advanceSequence();
        comm.sendData(null, output);
    }

    @Override
    public void packageData(String Uuid, byte[] data) {
        // Long frame layout: 0xD0, two-byte big-endian length, type, sequence, payload, checksum.
        // A 300-byte payload gives length 302, written as 0x01 0x2E.
        byte[] output = new byte[data.length + 6];
        output[0] = (byte) 0xD0;
        output[1] = (byte) ((output.length - 4 >> 8) & 0xFF);
        output[2] = (byte) ((output.length - 4) & 0xFF);
        output[3] = (byte) 0x00;
        output[4] = (byte) (sequence);
        System.arraycopy(data, 0, output, 5, data.length);
        output[output.length - 1] = computeAskChecksum(output);
        sentPackets.put(0xFF & sequence, output);
        advanceSequence();
        advanceSequence();
        comm.sendData(null, output);
    }

    @Override
    public void packageDataAsk(byte[] data) {
        byte output[] = new byte[data.length + 6];
        output[0] = (byte) 0xD0;
        output[1] = (byte) ((output.length - 4 >> 8) & 0xFF);
        output[2] = (byte) ((output.length - 4) & 0xFF);

        // Unlike the other senders, this frame is typed 0xA0 and is not kept in sentPackets.
        output[3] = (byte) 0xA0;
        output[4] = (byte) (sequence);
        System.arraycopy(data, 0, output, 5, data.length);
        output[output.length - 1] = computeAskChecksum(output);
        advanceSequence();
        advanceSequence();
        comm.sendData(null, output);
    }

    @Override
    public void packageDataFinish() {

    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    @Override
    public void setInsSet(NewDataCallback newdata) {

        this.notify.attach(newdata);
    }

    @Override
    public void unPackageData(byte[] data) {

        if (notify == null) {
            Log.e("ECGUSBCommProtocol >>>", "btNotify is null ");
            return;
        }
        if (data[0] != (byte)0xA0) {
            Log.w("ECGUSBCommProtocol >>>", "head byte is not A0");
            return;
        }
        if (data.length < 4) {
            // 长度校验错误，非命令
            Log.w("ECGUSBCommProtocol >>>", "This is not full command");
            return;
        }
        int length = 0xFF & data[1];

        int seq;
        // A 6-byte frame is taken as an ACK and returns before any sequence bookkeeping.
        if (data.length == 6) {
            Log.v("ECGUSBCommProtocol >>>", "ACK");
            return;
        }
        // The sequence before the received one, wrapping 0 back to 0xFF, is the key of the packet
        // this reply answers.
        if (data[3] == 0) {
            seq = 0xFF;
        } else {
            seq = (0xFF & data[3]) - 1;
        }
        sentPackets.remove(seq);

        setSequence(data[3]);
        // The length byte must equal the frame size minus three, matching how packageData writes
        // it.
        if (length != (data.length - 3)) {
            // 长度校验错误，非命令
            Log.w("ECGUSBCommProtocol >>>", "This is not full command");
            return;
        }
        if (!verifyChecksum(2, (data.length - 2), data)) {
            // 校验错误，终止本次数据
            Log.w("ECGUSBCommProtocol >>>", "checksum is wrong");
            return;
        }

        // The body runs from index 6 to the byte before the checksum. Index 5 is passed separately
        // to the callback.
        byte[] body = copyRange(6, (data.length - 2), data);

        advanceSequence();

        // A frame whose sequence equals the last delivered one is dropped, unless the previous
        // type was 0xF0.
        if (lastType != 0xF0 && (0xFF & data[3]) == lastCommand) {
            Log.w("ECGUSBCommProtocol >>>", "repeat command");
            return;
        }
        lastCommand = (0xFF & data[3]);

        notify.haveNewData((0xFF & data[5]), (0xFF & data[2]), body);
        lastType = (0xFF & data[2]);
    }

    @Override
    public void unPackageDataUuid(String Uuid, byte[] data) {
        if (notify == null) {
            Log.e("ECGUSBCommProtocol >>>", "btNotify is null ");
            return;
        }

        int seq;
        // In the long format, a 7-byte frame is an ACK. The sequence sits at index 4 and the type
        // at index 3.
        if (data.length == 7) {
            Log.v("ECGUSBCommProtocol >>>", "ACK");
            return;
        }
        if (data[4] == 0) {
            seq = 0xFF;
        } else {
            seq = (0xFF & data[4]) - 1;
        }
        sentPackets.remove(seq);

        setSequence(data[4]);
        if (!verifyChecksum(3, (data.length - 2), data)) {
            // 校验错误，终止本次数据
            Log.w("ECGUSBCommProtocol >>>", "checksum is wrong");
            // Unlike unPackageData, a bad checksum still reaches the callback, flagged with -1 as
            // its first argument.
            notify.haveNewData(-1, (0xFF & data[3]), copyRange(7, (data.length - 2), data));
            return;
        }

        byte[] body = copyRange(7, (data.length - 2), data);

        advanceSequence();

        if (lastType != 0xF0 && (0xFF & data[4]) == lastCommand) {
            Log.w("ECGUSBCommProtocol >>>", "repeat command");
            return;
        }
        lastCommand = (0xFF & data[4]);

        notify.haveNewData((0xFF & data[6]), (0xFF & data[3]), body);
        lastType = (0xFF & data[3]);
    }

    /**
     * 校验和
     */
    private boolean verifyChecksum(int start, int end, byte[] input) {
        // end is the last byte summed, and the expected checksum is at end+1. For example, bytes
        // 0x80 and 0x90 sum to 0x110, so the checksum byte must be 0x10.
        boolean result = true;
        int checksum = 0xFF & input[end + 1];
        int total = 0;
        int i = 0;
        for (i = start; i < end + 1; i++) {
            total += 0xFF & input[i];
        }
        if ((0xFF & total) != checksum) {
            result = false;
        }
        return result;
    }

    /**
     * 命令的校验和
     *
     * @param data 每条命令
     */
    private byte computeChecksum(byte[] data) {
        // Bytes are summed signed, but the low byte of the result equals that of the unsigned sum.
        int total = 0;
        int i = 0;
        for (i = 2; i < data.length - 1; i++) {
            total += data[i];
        }
        return (byte) total;
    }

    private byte computeAskChecksum(byte[] data) {
        int total = 0;
        int i = 0;
        for (i = 3; i < data.length - 1; i++) {
            total += data[i];
        }
        return (byte) total;
    }

    /**
     * 截取部分字节数组
     */
    private byte[] copyRange(int start, int end, byte[] data) {
        // end is inclusive, so the copy holds end-start+1 bytes.
        byte[] output = new byte[end - start + 1];
        System.arraycopy(data, start, output, 0, end - start + 1);
        return output;
    }

    /**
     * 序列号加1
     */
    private void advanceSequence() {
        if (sequence == 255) {
            sequence = 0;
        } else {
            sequence++;
        }
    }

    private void setSequence(int seq) {
        sequence = seq;
    }

    @Override
    public void destroy() {

    }

    /**
     * Each byte becomes two uppercase hex digits followed by a space, so {10, -1} gives "0A FF ".
     */
    public String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase(Locale.US) + " ";
        }
        return ret;
    }
}
