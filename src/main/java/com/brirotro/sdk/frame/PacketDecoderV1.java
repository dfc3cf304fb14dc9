/*
 * Turns 20-byte frames from a device into one SampleBuffer per sample and answers the device with
 * acknowledgement commands. receiveData passes each frame to the inner assembler. Its parsePacket
 * decodes the frame, and assemble queues it until the END frame (sequence 3) arrives. fillData
 * then sorts the queue, decodes the fields and compares a CRC16. If the CRC matches, the buffer
 * goes to the listener and is acked with operate 0. If it does not, the device gets operate 1.
 * Between frames, one delayed MESSAGE_RETRY on the main looper asks for the next expected sequence
 * up to three times, then sends operate 0.
 */
package com.brirotro.sdk.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CRC16;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.packet.PacketFrameV10.Body1Frame;
import com.brirotro.sdk.packet.PacketFrameV10.Body2Frame;
import com.brirotro.sdk.packet.PacketFrameV10.EndFrame;
import com.brirotro.sdk.packet.PacketFrameV10.Frame;
import com.brirotro.sdk.packet.PacketFrameV10.FrameKind;
import com.brirotro.sdk.packet.PacketFrameV10.HeaderFrame;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.utils.TimeUtils;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PacketDecoderV1 implements DataReceiver {

    /**
     * What code of the delayed retry message; postRetryMessage and parsePacket both cancel by this
     * code, so at most one retry waits on the handler.
     */
    public static final int MESSAGE_RETRY = 10024;

    /**
     * Holds one pending queue that is not keyed by device, so every device fed to this decoder
     * shares it.
     */
    public PacketAssemblerV1 packetAssembler = new PacketAssemblerV1();

    @Override
    public void receiveData(Device device, byte[] receiveBytes, DataReceiveListener listener) {
        // Non-null only when this frame was an END frame; header and body frames return null while
        // a retry timer runs.
        SampleBuffer data = packetAssembler.assemble(device, receiveBytes);
        if (data != null) {
            if (data.finished) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", data);
                if (listener != null) listener.onReceiveData(device, map);
                // CRC matched: operate 0 with sub index 0xFF is sent after the listener has the
                // buffer.
                sendOperation(device, 0, 0xFF, 3000);
            } else {
                // CRC mismatch: the listener is not called and the buffer is dropped.
                sendOperation(device, 1, 0xFF, 3000);
            }
        }
    }

    /**
     * Collects the frames of one sample and owns the retry timer; handleMessage runs on the main
     * thread because the Handler is bound to the main looper.
     */
    public class PacketAssemblerV1 implements Handler.Callback {
        /**
         * Frames of the current sample in arrival order; a HEADER frame resets it and an END frame
         * drains it.
         */
        public ArrayList<Frame> pendingPackets;
        public Handler handler;

        public PacketAssemblerV1() {
            this.pendingPackets = new ArrayList<>();
            // Passing this as the callback routes retry messages to handleMessage below.
            this.handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_RETRY) {
                Bundle data = msg.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");
                // parsePacket posts with count 0 and a 3000 ms delay. If no frame arrives, operate
                // 1 for subN is sent at 3, 6 and 9 seconds (counts 0, 1, 2). At 12 seconds, count
                // 3 sends operate 0 with 0xFF and posts nothing more.
                if (count < 3) {
                    sendOperation(device, 1, subN, timeoutMillis);
                    postRetryMessage(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendOperation(device, 0, 0xFF, 3000);
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing on
            // a plain Handler like this one.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer assemble(Device device, byte[] bArr) {
            /**
             * 1、接收到数据后解析成一帧
             * 2、如果解析失败，直接丢弃
             * 3、如果解析成功，放入队列中
             *  3.1、如果队列中已有数据，先清空之前队列
             *  3.2、把当前BLEPacket放入队列中
             *  3.3、如果是最后一包，则认为收取完一次sample，把收的数据组成一个sampleBuffer返回
             *  3.4、如果不是最后一包，则不返回sampleBuffer，等待下一帧数据。
             */

            // 1、接收到数据后解析成一帧
            Frame packet = parsePacket(device, bArr);

            // 2、如果解析失败，直接丢弃
            if (packet == null) return null;

            // 3、如果解析成功，放入队列中
            // 3.1、如果队列中已有数据，先清空之前队列
            if (packet.kind == FrameKind.HEADER) {
                // Without this reset, a header arriving after an incomplete sample would be merged
                // with the stale frames of the earlier one.
                if (!ListUtils.isEmpty(pendingPackets)) {
                    pendingPackets.clear();
                }
            }
            // 3.2、把当前BLEPacket放入队列中
            pendingPackets.add(packet);

            // 3.3、如果是最后一包，则认为收取完一次sample，把收的数据组成一个sampleBuffer返回
            if (packet.kind == FrameKind.END) {
                SampleBuffer sampleBuffer = new SampleBuffer();
                sampleBuffer.deviceID = device.getId();
                sampleBuffer.deviceSN = device.getSn();
                sampleBuffer.deviceName = device.getName();
                sampleBuffer.deviceModel = device.getModel();
                sampleBuffer.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                fillData(pendingPackets, sampleBuffer);
                // Cleared only after fillData, which sorts and reads this same list in place.
                pendingPackets.clear();
                return sampleBuffer;

            }
            // 3.4、如果不是最后一包，则不返回sampleBuffer，等待下一帧数据。
            return null;

        }

        /**
         * Lists the sequences 0–18 that have no frame, using a single pointer into the list, so
         * the list must already be sorted as fillData leaves it. Example: sequences [0, 1, 3] give
         * 2, then 4 through 18, since parsePacket only yields sequences 0–3.
         */
        public final void addMissingIndices(SampleBuffer data, ArrayList<Frame> packages) {
            data.values = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < 19; i++) {
                if (start < packages.size() && i == packages.get(start).sequence) {
                    start++;
                } else {
                    data.values.add(i);
                }
            }
        }

        /**
         * Sorting by sequence puts HEADER (0) before BODY_1 (1), so the heart-rate bytes combine
         * in order. It also puts END (3) last, so the CRC covers every earlier payload.
         */
        public final void fillData(ArrayList<Frame> packages, SampleBuffer data) {
            // Heart rate spans two frames: header byte 19 goes to temp[0], BODY_1 byte 2 to
            // temp[1], and the pair is converted once BODY_1 is reached.
            byte[] temp = new byte[2];
            Collections.sort(packages, new Comparator<Frame>() {
                @Override
                public int compare(Frame o1, Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });
            for (Frame p : packages) {
                // p.header holds the whole 20-byte frame, so extra content keeps the full frames
                // while raw content gets the 18 payload bytes.
                data.appendExtraContent(p.header);
                data.appendRawContent(p.payload);
                if (p.kind == FrameKind.HEADER) {
                    HeaderFrame hp = (HeaderFrame) p;
                    // endTimestamp is already below 1000, so timestamp 5 with a millis field of
                    // 1250 gives 5 * 1000 + 250 = 5250.
                    data.putData(DataKey.time, hp.timestamp * 1000L + hp.endTimestamp);
                    data.setTime(hp.timestamp * 1000L + hp.endTimestamp);
                    data.putData(DataKey.leadOn, hp.flag);
                    data.addRRI(hp.values);
                    temp[0] = hp.tag;
                } else if (p.kind == FrameKind.BODY_1) {
                    Body1Frame bp = (Body1Frame) p;
                    temp[1] = bp.tag;
                    data.putData(DataKey.hr, ByteUtils.byte2UnsignedInt(temp));
                    data.addRWL(bp.values);
                    data.addACC(bp.motions);
                } else if (p.kind == FrameKind.BODY_2) {
                    Body2Frame bp = (Body2Frame) p;
                    data.addACC(bp.motions);
                } else if (p.kind == FrameKind.END) {
                    EndFrame ep = (EndFrame) p;
                    // index takes the CRC16 sent in the END frame; finished is true only if it
                    // equals the CRC of the raw content appended before it.
                    data.index = ep.count;
                    int crc16 = CRC16.crc16(data.rawContent);
                    LogUtils.d("crc16_fw = " + crc16 + ", hexString = 0x" + Integer.toHexString(crc16).toUpperCase());
                    data.finished = data.index == crc16;
                    addMissingIndices(data, packages);
                }
            }
        }

        /**
         * System.arraycopy throws if start + len passes the array's end; parsePacket calls this
         * with (2, 18), which is bytes 2 to 19.
         */
        public final byte[] copyRange(byte[] bArr, int start, int len) {
            byte[] ret = new byte[len];
            System.arraycopy(bArr, start, ret, 0, len);
            return ret;
        }

        /**
         * 解析一帧20字节的数据，byte1为包序：
         * 0x00 头帧：时间、毫秒、lead-on、5个RR间期、心率的一个字节
         * 0x01 心率的另一个字节、5个rwl、4组加速度
         * 0x02 6组加速度
         * 0x03 结束帧，byte2~byte3为CRC16
         * 包序小于3时预约对下一包的重传请求；其他包序返回null
         */
        public final Frame parsePacket(Device device, byte[] bArr) {
            // Frames of any other length are dropped here, before the retry timer is touched.
            if (bArr == null || bArr.length != 20) return null;
            // Each 20-byte frame cancels the pending retry. Sequences below 3 then re-arm it for
            // the next sequence, because bArr[1] is a signed byte, and this includes 0x80–0xFF.
            handler.removeMessages(MESSAGE_RETRY);
            if (bArr[1] < 3) {
                postRetryMessage(handler, device, bArr[1] + 1, 0, 3000);
            }
            if (bArr[1] == 0x00) {
                HeaderFrame packet = new HeaderFrame();
                packet.header = bArr;
                packet.payload = copyRange(bArr, 2, 18);
                packet.length = bArr[0];
                packet.sequence = bArr[1];
                packet.timestamp = TimeUtils.bytes2Time(bArr[2], bArr[3], bArr[4], bArr[5]);
                // Bytes 6–7 as an unsigned pair, reduced modulo 1000, so 1250 becomes 250.
                packet.endTimestamp = ByteUtils.byte2UnsignedInt(bArr[6], bArr[7]) % 1000;
                packet.flag = (bArr[8] & 0x01) == 0x01;
                packet.values = new int[5];
                for (int i = 0; i < packet.values.length; i++) {
                    // Five big-endian unsigned 16-bit values from bytes 9–18; bytes 0x03 0x20 give
                    // 800.
                    packet.values[i] = ((bArr[9 + i * 2] & 0xFF) << 8) | (bArr[9 + i * 2 + 1] & 0xFF);
                }
                packet.tag = bArr[19];
                return packet;
            } else if (bArr[1] == 0x01) {
                Body1Frame packet = new Body1Frame();
                packet.header = bArr;
                packet.payload = copyRange(bArr, 2, 18);
                packet.length = bArr[0];
                packet.sequence = bArr[1];
                packet.tag = bArr[2];
                packet.values = new int[5];
                for (int i = 0; i < packet.values.length; i++) {
                    int v = (bArr[3 + i]) & 0xFF;
                    // A byte of 0xFF is stored as -1; every other byte keeps its 0–254 value.
                    if (v == 0xFF) v = -1;
                    packet.values[i] = v;
                }

                packet.motions = new Motion[4];
                for (int i = 0; i < packet.motions.length; i++) {
                    // Four three-byte groups fill bytes 8–19 exactly.
                    packet.motions[i] = new Motion(bArr[8 + i * 3], bArr[8 + i * 3 + 1], bArr[8 + i * 3 + 2]);
                }
                return packet;
            } else if (bArr[1] == 0x02) {
                Body2Frame packet = new Body2Frame();
                packet.header = bArr;
                packet.payload = copyRange(bArr, 2, 18);
                packet.length = bArr[0];
                packet.sequence = bArr[1];

                packet.motions = new Motion[6];
                for (int i = 0; i < packet.motions.length; i++) {
                    packet.motions[i] = new Motion(bArr[2 + i * 3], bArr[2 + i * 3 + 1], bArr[2 + i * 3 + 2]);
                }
                return packet;
            } else if (bArr[1] == 0x03) {
                EndFrame packet = new EndFrame();
                packet.header = bArr;
                packet.length = bArr[0];
                packet.sequence = bArr[1];
                // The END frame sets no payload; bytes 2–3 are the CRC16 compared in fillData.
                packet.count = ByteUtils.byte2UnsignedInt(bArr[2], bArr[3]);
                return packet;
            }
            // Any other sequence is discarded, though the retry timer was already cancelled above.
            return null;
        }
    }

    /**
     * Same as postRetryMessage with a fixed 500 ms delay.
     */
    public void scheduleRetry(Handler mHandler, Device device, int subN, int count) {
        postRetryMessage(mHandler, device, subN, count, 500);
    }

    public void postRetryMessage(Handler mHandler, Device device, int subN, int count, int timeoutMillis) {
        Message obtain = Message.obtain();
        obtain.what = MESSAGE_RETRY;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        obtain.setData(bundle);
        // Removing first keeps a single retry pending, so each new post replaces the previous
        // timer.
        mHandler.removeMessages(MESSAGE_RETRY);
        mHandler.sendMessageDelayed(obtain, timeoutMillis);
    }

    public void sendOperation(Device device, int operate, int subN, int timeoutMillis) {
        // A null device skips the command without error, also when a retry Bundle carries no
        // device.
        if (device == null) return;
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis,
                true, new DefaultCallback());
    }
}
