/*
 * Builds outgoing packets from a payload, cuts them into frames of at most maxFrameSize bytes and
 * sends them one at a time to one address through BaseComm, while incoming bytes are passed to a
 * BleUnPackageData2 unpacker. packageData frames the payload into a queue of PackedFrame objects.
 * sendNext sends the head of that queue and records it in sentFrames, and each packageDataFinish
 * call sends the next queued frame until the queue is empty. A Timer task started for each packet
 * calls resend to requeue sentFrames entries while retries remain. An ack from the unpacker
 * removes the entry for that command id.
 */
package com.ellelor.communication.base.packet;

import android.content.Context;

import com.ellelor.communication.base.ble.BleUnPackageData2;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 类说明： 流协议，分包
 * 
 * 流协议数据包封装 + 发送
 * 
 * 
 */
public class BleDataPackager implements BaseCommProtocol {

    private int sequence = 1;// 序列号
    private Queue<Byte> pendingBytes = new LinkedList<Byte>();// 最新一条待发包数据
    private Queue<PackedFrame> pendingFrames = new LinkedList<PackedFrame>();// 最新待发包数据 分包数据帧
    private int maxFrameSize = 20;
    /**
     * Set by sendNext and cleared only by packageDataFinish once no frame is queued; while it is
     * true, new frames wait behind the one in flight.
     */
    private boolean sending = false;// 当前是否正在等待回应
    /**
     * Keyed by the unsigned command id, so all frames of one multi-frame packet share a key and
     * only the last one sent stays here; it is synchronized because the resend timer thread reads
     * it too.
     */
    private Map<Integer, PackedFrame> sentFrames = Collections
            .synchronizedMap(new LinkedHashMap<Integer, PackedFrame>());// 直接保存最新一条已发包数据
    private BleUnPackageData2 unpacker;
    private Timer timer = new Timer();// 超时处理

    private BaseComm comm;
    private String address;
    /**
     * The single pending repeat task; cancelResend cancels and clears it before a new one is
     * started.
     */
    private TimerTask resendTask;
    private static int defaultRetryCount;
    /**
     * Retry budget shared by all entries in one resend run, reset whenever a new packet's timer
     * starts.
     */
    private int retryLeft = defaultRetryCount;
    @SuppressWarnings("unused")
    private Context context;
    @SuppressWarnings("unused")
    private byte commandType;
    @SuppressWarnings("unused")
    private NewDataCallback dataCallback;

    /**
     * One chunk ready for comm.sendData; every chunk of a packet carries the same commandId, taken
     * from the second payload byte.
     */
    public class PackedFrame {
        public byte[] data;
        public byte commandId;
    }

    /**
     * 功能描述: 数据包封装对象提供
     * 
     * @param comm
     *            : 抽象数据传输
     * @param address
     *            : 设备连接地址（通信对象地址）
     * @param commandType
     *            : ftm or other type
     * @param dataCallback
     *            : 数据回调入口参数
     */
    public BleDataPackager(Context context, BaseComm comm, String address, byte commandType,
            NewDataCallback dataCallback) {
        this.context = context;
        this.comm = comm;
        this.address = address;
        this.commandType = commandType;
        this.dataCallback = dataCallback;
        // Acks decoded by the unpacker drop the matching sentFrames entry, so later repeat ticks
        // no longer resend it.
        unpacker = new BleUnPackageData2(new BleUnPackageData2.UnPackageDataInterface() {
            @Override
            public void ack(int commandId) {
                removeTimedOut(commandId);
            }
        });
        unpacker.addBleCommCallback(dataCallback);
        // Registers this object with comm for address; destroy undoes this link.
        this.comm.addCommNotify(address, this);
    }

    /**
     * sequence starts at 1 and grows by 2 per packet, so the byte sent runs 1, 3, 5 … 255 and then
     * 257 & 0xff = 1 again.
     */
    private synchronized byte nextSequence() {
        return (byte) (sequence & 0xff);
    }

    private synchronized void advanceSequence(int step) {
        sequence = sequence + step;
    }

    /**
     * Adds the signed bytes from index 2 up to the one before the last slot, which skips the head
     * and length bytes and the checksum slot itself, and keeps the low 8 bits.
     */
    private byte checksum(byte[] data) {
        int result = 0;
        for (int i = 2; i < data.length - 1; i++) {
            result += data[i];
        }
        return (byte) result;
    }

    /**
     * Splits a packet of pendingBytesLength payload bytes plus 5 framing bytes into frame sizes:
     * the first frame holds the 4-byte header and 16 payload bytes, middle frames take
     * maxFrameSize each, and the last takes the rest plus the checksum. For 30 bytes: fullLength =
     * 14, numbers = 14 / 20 + 2 = 2, last = 14 % 20 + 1 = 15, which gives {20, 15}, summing to 35
     * = 30 + 5. The sizes hold only for lengths of 16 or more, which packageData ensures on this
     * path.
     */
    private int[] splitLengths(int pendingBytesLength) {
        int fullLength = pendingBytesLength - (maxFrameSize - 4);
        int numbers = fullLength / (maxFrameSize) + 1 + 1;// 第一包长度有限制 , start
        int lastFrameLength = fullLength % maxFrameSize;
        int[] arr = new int[numbers];
        arr[0] = maxFrameSize;
        for (int i = 1; i < numbers - 1; i++) {
            arr[i] = maxFrameSize;
        }
        arr[numbers - 1] = lastFrameLength + 1;
        return arr;
    }

    @Override
    public synchronized void packageData(String uuid, byte[] data) {
        // 长数据分包
        pendingBytes.clear();
        for (byte b : data) {
            pendingBytes.offer(b);
        }

        // 情况1： 最大包1 + 最大包2 ～ 最大包n-1 + 剩余包n
        // 情况2： 无需分包

        int subLen = data.length;
        // With maxFrameSize 20 the limit is 15, because 15 payload bytes plus 5 framing bytes fill
        // one 20-byte frame; 16 or more bytes are split.
        int firstDynamicLength = maxFrameSize - 4 - 1;
        if (subLen <= firstDynamicLength) {
            // 情况2 :
            packageSingleFrame(uuid);
        } else {
            // 情况1 :
            packageMultiFrame(uuid);
        }

    }

    private void packageMultiFrame(String uuid) {
        int totalLength = pendingBytes.size();
        int lengths[] = splitLengths(totalLength);// 分包长度信息

        // head + sequence + command + message
        byte[] tmpPack = new byte[pendingBytes.size() + 4 + 1];
        tmpPack[0] = (byte) 0xB0;
        // Payload length plus 2, truncated to 8 bits; a 30-byte payload gives 32.
        tmpPack[1] = (byte) (totalLength + 1 + 1);// 数据长度
        tmpPack[2] = 0x00;// 地址位
        tmpPack[3] = nextSequence();
        int datalen = totalLength + 4;
        // 拼装数据
        for (int m = 0; m < totalLength; m++) {
            tmpPack[m + 4] = pendingBytes.poll();
        }
        // 验证和
        tmpPack[datalen] = checksum(tmpPack);
        advanceSequence(2);
        byte commandId = tmpPack[5];

        // Frames are plain consecutive slices of the one framed packet with no header of their
        // own; frame i starts at i * maxFrameSize.
        for (int i = 0; i < lengths.length; i++) {
            byte[] sub = new byte[lengths[i]];
            for (int k = 0; k < lengths[i]; k++) {
                sub[k] = tmpPack[i * maxFrameSize + k];
            }

            PackedFrame frame = new PackedFrame();
            frame.commandId = commandId;
            frame.data = sub;
            pendingFrames.offer(frame);
        }

        // If a frame is already in flight these frames wait, and packageDataFinish sends them in
        // order.
        if (!isSending()) {
            sendNext();
        }

        // 超时重发
        cancelResend();
        // Replaces any running repeat timer, so only the newest packet's command is watched for
        // retries.
        startRepeatTimer(commandId);
    }

    private void packageSingleFrame(String uuid) {

        int totalLength = pendingBytes.size();
        // Index of the checksum slot, the last byte of tmpPack.
        int datalen = totalLength + 1 + 3;

        // head + sequence + command + message
        byte[] tmpPack = new byte[totalLength + 4 + 1];
        tmpPack[0] = (byte) 0xB0;
        tmpPack[1] = (byte) (totalLength + 1 + 1);// 数据长度
        tmpPack[2] = 0x00;// 地址位
        tmpPack[3] = nextSequence();
        // 拼装数据
        for (int m = 0; m < totalLength; m++) {
            tmpPack[m + 4] = pendingBytes.poll();
        }
        // 验证和
        tmpPack[datalen] = checksum(tmpPack);

        byte commandId = tmpPack[5];
        PackedFrame frame = new PackedFrame();
        frame.commandId = commandId;
        // The whole framed packet goes out as a single frame.
        frame.data = tmpPack;
        pendingFrames.offer(frame);

        advanceSequence(2);

        if (!isSending()) {
            sendNext();
        }
        // 超时重发
        cancelResend();
        startRepeatTimer(commandId);

    }

    @Override
    public void packageData(byte[] data) {

    }

    @Override
    public void packageDataAsk(byte[] data) {

    }

    @Override
    public void unPackageDataUuid(String uuid, byte[] data) {

    }

    @Override
    public void setInsSet(NewDataCallback dataCallback) {
        unpacker.addBleCommCallback(dataCallback);
    }

    @Override
    public synchronized void unPackageData(byte[] data) {
        unpacker.unPackageData(data);
    }

    @Override
    public boolean isIdentified() {
        return false;
    }

    @Override
    public void packageDataFinish() {
        // 发包成功
        // 清空超时队列应该在解包成功清
        Log.e("BleCommProtocol2", "当前包发包成功 packageDataFinish 指令队列中缓存的 commandQueue.size():"
                + pendingFrames.size());
        // Drains the queue one frame per completion; sending stays true until nothing is left.
        if (pendingFrames.size() > 0) {
            sendNext();
        } else {
            setSending(false);
        }
    }

    private void setSending(boolean status) {
        this.sending = status;
    }

    private boolean isSending() {
        return sending;
    }

    /**
     * Runs on the Timer thread. Each non-null sentFrames entry is requeued while retryLeft is
     * above zero. If nothing is in flight and frames are waiting, the first one is sent and the
     * timer keeps running. Otherwise the timer stops and the entry for commandId is dropped, so a
     * tick that lands during a send ends the retries.
     */
    public void resend(int commandId) {
        Log.e("BleCommProtocol2", "命令重发 repeatSend ");
        try {
            // 重发已发队列
            for (Object obj : sentFrames.keySet()) {
                PackedFrame frame = sentFrames.get(obj);
                if (frame == null) {
                    continue;
                }
                if (retryLeft > 0) {
                    retryLeft--;
                    pendingFrames.offer(frame);
                }
            }

            if (!isSending() && pendingFrames.size() > 0) {
                sendNext();
            } else {
                cancelResend();
                removeTimedOut(commandId);
            }
        } catch (Exception e) {
            // Any exception here empties the retry table and ends retries for every command.
            sentFrames.clear();
        }
    }

    private void sendNext() {
        // 锁定
        setSending(true);

        // Every caller first fills pendingFrames or checks that it is non-empty, so this poll
        // returns a frame.
        PackedFrame frame = pendingFrames.poll();
        byte[] tmpData = frame.data;
        // 重发表
        sentFrames.put(frame.commandId & 0xff, frame);

        Log.e("BleCommProtocol2", "流协议底层向设备发送数据  指令ID:0x"
                + Integer.toHexString(frame.commandId & 0xff).toLowerCase());
        Log.e("BleCommProtocol2", "发送： " + ByteBufferUtil.Bytes2HexString(frame.data));

        comm.sendData(address, tmpData);

    }

    private void removeTimedOut(int commandId) {
        // Masks to 0..255 so that a signed byte id such as -80 finds the key 176 that sendNext
        // stored.
        commandId = commandId & 0xff;
        if (sentFrames.containsKey(commandId)) {
            sentFrames.remove(commandId);
            Log.e("BleCommProtocol2",
                    "移除超时指令  指令ID: 0x" + Integer.toHexString(commandId));
        }
    }

    @Override
    public void destroy() {
        // Cancelling the Timer below also discards any task it still has scheduled.
        if (comm != null) {
            comm.removeCommNotify(address);
        }
        comm = null;
        unpacker = null;
        context = null;
        if (sentFrames != null) {
            sentFrames.clear();
        }
        sentFrames = null;
        if (pendingFrames != null) {
            pendingFrames.clear();
        }
        pendingFrames = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        cancelResend();
        retryLeft = defaultRetryCount;
    }

    private void startRepeatTimer(final int commandId) {
        retryLeft = defaultRetryCount;
        resendTask = new TimerTask() {
            public void run() {
                resend(commandId);
            }
        };
        // First retry check after one second, then every 500 ms until cancelled.
        timer.schedule(resendTask, 1 * 1000, 500);
    }

    private void cancelResend() {
        if (resendTask != null) {
            resendTask.cancel();
            resendTask = null;
        }
    }

}
