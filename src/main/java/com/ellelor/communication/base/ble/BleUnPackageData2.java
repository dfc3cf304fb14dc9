/*
 * Buffers incoming bytes in a bounded queue and cuts them into frames made of 0xA0, a length byte,
 * that many bytes and a checksum. frameBuffer, writeIndex and awaitingHeader carry a partial frame
 * across calls. A complete frame that passes the header and checksum checks is acknowledged with
 * its command at byte 5. Its payload from byte 6 then goes to the callback.
 */
package com.ellelor.communication.base.ble;

import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.utils.ByteBufferUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class BleUnPackageData2 {

    private NewDataCallback callback;

    public interface UnPackageDataInterface {
        void ack(int cmd);
    }

    private UnPackageDataInterface ackListener;

    public BleUnPackageData2(UnPackageDataInterface listener) {
        ackListener = listener;
        byteQueue = new LinkedBlockingQueue<>(5 * 1024);
    }

    /**
     * 数据缓存队列
     */
    private LinkedBlockingQueue<Byte> byteQueue;

    private byte[] frameBuffer;

    private int frameLength = 0;

    private int writeIndex = 0;

    private boolean awaitingHeader = true;

    private synchronized void parseQueuedBytes() throws InterruptedException {

        // 查找帧头
        if (awaitingHeader) {

            int availableBytes = byteQueue.size();

            // A header search starts only once six bytes are queued; bytes before the first 0xA0
            // are consumed and discarded.
            if (availableBytes < 6) {
                return;
            }

            for (int i = 0; i < availableBytes; i++) {
                // A 0xA0 that is the last queued byte is left in place, so the take of the length
                // byte below never waits on an empty queue.
                if (i == availableBytes - 1 && byteQueue.peek() == (byte) 0xA0) {
                    // 帧头后的长度字节尚未到达，等待后续数据
                    return;
                }
                byte b = byteQueue.take();

                if (b == (byte) 0xA0) {
                    awaitingHeader = false;
                    byte byte2 = byteQueue.take();
                    int length = byte2 & 0xFF;
                    // The header, the length byte and the checksum add 3, so length 4 gives a
                    // 7-byte frame filled at indexes 0 to 6.
                    frameLength = length + 2 + 1;
                    frameBuffer = new byte[frameLength];
                    frameBuffer[0] = b;
                    writeIndex = 0;
                    frameBuffer[++writeIndex] = byte2;
                    break;
                }
            }
        }

        int availableBytes = byteQueue.size();

        for (int i = 0; i < availableBytes; i++) {
            byte b = byteQueue.take();
            frameBuffer[++writeIndex] = b;

            if (writeIndex == frameLength - 1) {
                // 帧接收完成
                if (frameBuffer.length > 6) {
                    int command = frameBuffer[5] & 0xFF;
                    getCommandFromData(frameBuffer, command);
                }
                resetFrame();
                // The parse recurses so that bytes already queued for the next frame are handled
                // in this same call.
                parseQueuedBytes();
                return;
            }
        }
    }

    private void resetFrame() {
        frameLength = 0;
        frameBuffer = null;
        awaitingHeader = true;
        writeIndex = 0;
    }

    public void addBleCommCallback(NewDataCallback callback) {
        this.callback = callback;
    }

    /**
     * 去头
     *
     * @param data
     * @param command
     */
    public void getCommandFromData(byte[] data, int command) {
        if (data.length <= 6) { // 无效数据
            return;
        }
        if (data[0] != (byte) 0xA0) { // 数据头错误
            return;
        }
        if (data[data.length - 1] != checksum(data)) { // 校验错误
            return;
        }
        String src = ByteBufferUtil.Bytes2HexString(data);
        byte[] dst = ByteBufferUtil.bytesCuttForProductProtocol(6, data);
        // The ack goes out before the payload reaches the callback.
        if (ackListener != null) {
            ackListener.ack(command);
        }
        String cmdStr = String.format("0x%02X", command);
        String dst_str = ByteBufferUtil.Bytes2HexString(dst);
        callback.haveNewData(command, 0, dst);
    }

    /**
     * 缓存收到的数据并解析完整帧
     *
     * @param datas
     */
    public synchronized void unPackageData(byte[] datas) {
        if (datas == null || datas.length <= 0)
            return;
        try {
            for (byte b : datas) {
                // put waits when the queue already holds 5 * 1024 bytes.
                byteQueue.put(b);
            }

            parseQueuedBytes();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checksum is the low byte of the signed sum of bytes 2 through the one before the last,
     * so it skips the header and the length byte. For example, 0x01, 0x02, 0x80 and 0x7F sum to 2.
     */
    private byte checksum(byte[] datas) {
        int i, sum = 0;
        for (i = 2; i < datas.length - 1; i++) {
            sum += datas[i];
        }
        return (byte) sum;
    }

}
