/*
 * Decodes samples of 17 frames (sequences 0x00–0x10) from a device into a SampleBuffer and
 * acknowledges them. parse passes each frame to the inner assembler. parsePacket checks and
 * decodes the frame and re-arms a 500 ms retry for the next sequence, and assemble queues frames
 * until END. fillData sorts them, rebuilds the raw content, decodes RR intervals, motion and ECG
 * values, and compares a CRC16 with the END frame. A matching CRC sends the buffer to the listener
 * with operate 0; a mismatch sends operate 1 instead.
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
import com.brirotro.sdk.packet.PacketFrameV11.Body1Frame;
import com.brirotro.sdk.packet.PacketFrameV11.Body2Frame;
import com.brirotro.sdk.packet.PacketFrameV11.Body3Frame;
import com.brirotro.sdk.packet.PacketFrameV11.EndFrame;
import com.brirotro.sdk.packet.PacketFrameV11.Frame;
import com.brirotro.sdk.packet.PacketFrameV11.FrameKind;
import com.brirotro.sdk.packet.PacketFrameV11.HeaderFrame;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.utils.TimeUtils;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.codec.ByteConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PacketDecoderV2 {

    /**
     * Retry message code; postRetryMessage and parsePacket both cancel by it, so the handler holds
     * at most one retry.
     */
    public static final int MESSAGE_RETRY = 10024;

    /**
     * One pending queue that is not keyed by device, so every device fed to this decoder shares
     * it.
     */
    public PacketAssemblerV2 packetAssembler = new PacketAssemblerV2();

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
        // Removing first means each new post replaces the previous timer.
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


    public void parse(Device device, byte[] receiveBytes, DataReceiveListener listener) {
        // Non-null only when the frame was END; other frames return null while a retry timer runs.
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
     * Collects the frames of one sample and owns the retry timer; the Handler is bound to the main
     * looper, so handleMessage runs on the main thread.
     */
    public class PacketAssemblerV2 implements Handler.Callback {
        public ArrayList<Frame> pendingPackets;
        public Handler handler;

        public PacketAssemblerV2() {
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
                // parsePacket posts with count 0 and a 500 ms delay. If no frame arrives, operate
                // 1 for subN is sent at 500, 1000 and 1500 ms. At 2000 ms, count 3 sends operate 0
                // with 0xFF and posts nothing more.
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
         * Sequences 0–16 match the 17 frames parsePacket accepts, so a complete sample gives an
         * empty list. Frames 0–16 without 5 give [5]. The single pointer needs the list sorted, as
         * fillData leaves it.
         */
        public final void addMissingIndices(SampleBuffer data, ArrayList<Frame> packages) {
            data.values = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < 17; i++) {
                if (start < packages.size() && i == packages.get(start).sequence) {
                    start++;
                } else {
                    data.values.add(i);
                }
            }
        }

        public final void fillData(ArrayList<Frame> packages, SampleBuffer data) {
            // Sorting puts the HEADER (0) before BODY_3 (0x0F), so timeSeconds is set by the time
            // the millisecond part is added.
            Collections.sort(packages, new Comparator<Frame>() {
                @Override
                public int compare(Frame o1, Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });
            // Stays 0 when no header frame was queued; the time is then only the millisecond
            // remainder.
            long timeSeconds = 0;
            for (Frame p : packages) {
                data.appendExtraContent(p.header);
                // Raw content is bytes 2–19 of each non-END frame: 16 frames times 18 bytes gives
                // 288 bytes when complete. It is built in this first pass so it is whole before
                // the END frame's CRC check below.
                if (p.kind != FrameKind.END) {
                    byte[] raw = new byte[(p.header.length - 2)];
                    System.arraycopy(p.header, 2, raw, 0, p.header.length - 2);
                    data.appendRawContent(raw);
                }
            }
            // With every frame present this pass adds 3 + 13 * 9 + 8 = 128 ECG values and 1 + 4 =
            // 5 motion samples.
            for (Frame p : packages) {
                if (p.kind == FrameKind.HEADER) {
                    HeaderFrame hp = (HeaderFrame) p;
                    timeSeconds = hp.timestamp;
                    data.putData(DataKey.leadOn, hp.flag1);
                    data.putData(DataKey.activity, hp.flag2);
                    data.addRRI(hp.values);
                    data.addACC(hp.motion);
                } else if (p.kind == FrameKind.BODY_1) {
                    Body1Frame bp = (Body1Frame) p;
                    data.addACC(bp.motions);
                    data.addECG(bp.values);
                } else if (p.kind == FrameKind.BODY_2) {
                    Body2Frame bp = (Body2Frame) p;
                    data.addECG(bp.values);
                } else if (p.kind == FrameKind.BODY_3) {
                    Body3Frame bp = (Body3Frame) p;
                    data.addECG(bp.values);
                    // count is already below 1000, so timeSeconds 5 with count 250 gives 5250.
                    data.putData(DataKey.time, timeSeconds * 1000 + bp.count);
                    data.setTime(timeSeconds * 1000 + bp.count);
                } else if (p.kind == FrameKind.END) {
                    EndFrame ep = (EndFrame) p;
                    // tag holds the CRC16 sent in the END frame; finished is true only if it
                    // matches the raw content built above.
                    data.index = ep.tag;
                    int crc16 = CRC16.crc16(data.rawContent);
                    LogUtils.d("crc16_fw = " + crc16 + ", hexString = 0x" + Integer.toHexString(crc16).toUpperCase());
                    data.finished = data.index == crc16;
                    addMissingIndices(data, packages);
                }
            }
        }

    /**
     * 解析一帧20字节的数据，byte0须为0x30或0x31，byte1为包序：
     * 0x00 头帧：时间、lead-on和activity标志、5个RR间期、1组加速度
     * 0x01 4组加速度、3个ECG
     * 0x02~0x0E 9个ECG
     * 0x0F 8个ECG、毫秒
     * 0x10 结束帧，byte2~byte3为CRC16
     * 包序小于0x10时预约对下一包的重传请求；其他包序返回null
     */
        public final Frame parsePacket(Device device, byte[] bArr) {
            // Frames with any other length, or with byte 0 not 0x30 or 0x31, are dropped before
            // the retry timer is touched, so an earlier retry stays pending.
            if (bArr == null || bArr.length != 20) return null;
            if (!(bArr[0] == 0x30 || bArr[0] == 0x31)) return null;
            handler.removeMessages(MESSAGE_RETRY);
            // bArr[1] is a signed byte, so 0x80–0xFF also count as below 0x10 and re-arm the
            // retry; sequence 0x10 leaves none pending.
            if (bArr[1] < 0x10) {
                postRetryMessage(handler, device, bArr[1] + 1, 0, 500);
            }
            if (bArr[1] == 0x00) {
                HeaderFrame packet = new HeaderFrame();
                packet.header = bArr;
                packet.length = bArr[0];
                packet.sequence = bArr[1];
                packet.timestamp = TimeUtils.bytes2Time(bArr[2], bArr[3], bArr[4], bArr[5]);
                // Byte 6 bit 0 is stored as leadOn and bit 1 as activity; a byte of 0x03 sets
                // both.
                packet.flag1 = (bArr[6] & 0x01) == 0x01;
                packet.flag2 = (bArr[6] & 0x02) == 0x02;
                packet.values = new int[5];
                // Five big-endian unsigned 16-bit values from bytes 7–16; bytes 0x03 0x20 give
                // 800.
                packet.values[0] = ((bArr[7] & 0xFF) << 8) | (bArr[8] & 0xFF);
                packet.values[1] = ((bArr[9] & 0xFF) << 8) | (bArr[10] & 0xFF);
                packet.values[2] = ((bArr[11] & 0xFF) << 8) | (bArr[12] & 0xFF);
                packet.values[3] = ((bArr[13] & 0xFF) << 8) | (bArr[14] & 0xFF);
                packet.values[4] = ((bArr[15] & 0xFF) << 8) | (bArr[16] & 0xFF);
                // The last three bytes form one motion sample, which fillData adds ahead of the
                // BODY_1 samples.
                packet.motion = new Motion(bArr[17], bArr[18], bArr[19]);
                return packet;
            } else if (bArr[1] == 0x01) {
                Body1Frame packet = new Body1Frame();
                packet.header = bArr;
                packet.length = bArr[0];
                packet.sequence = bArr[1];

                packet.motions = new Motion[4];
                packet.motions[0] = new Motion(bArr[2], bArr[3], bArr[4]);
                packet.motions[1] = new Motion(bArr[5], bArr[6], bArr[7]);
                packet.motions[2] = new Motion(bArr[8], bArr[9], bArr[10]);
                packet.motions[3] = new Motion(bArr[11], bArr[12], bArr[13]);
                packet.values = new int[3];
                // Three ECG pairs fill bytes 14–19; ByteConverter decides how each pair becomes an
                // int.
                packet.values[0] = ByteConverter.bytes2Int(bArr[14], bArr[14 + 1]);
                packet.values[1] = ByteConverter.bytes2Int(bArr[16], bArr[16 + 1]);
                packet.values[2] = ByteConverter.bytes2Int(bArr[18], bArr[18 + 1]);
                return packet;
            } else if (1 < bArr[1] && bArr[1] < 0x0F) {
                Body2Frame packet = new Body2Frame();
                packet.header = bArr;
                packet.length = bArr[0];
                packet.sequence = bArr[1];

                packet.values = new int[9];
                for (int i = 0; i < packet.values.length; i++) {
                    packet.values[i] = ByteConverter.bytes2Int(bArr[2 + i * 2], bArr[2 + i * 2 + 1]);
                }
                return packet;
            } else if (bArr[1] == 0x0F) {
                Body3Frame packet = new Body3Frame();
                packet.header = bArr;
                packet.length = bArr[0];
                packet.sequence = bArr[1];

                packet.values = new int[8];
                for (int i = 0; i < packet.values.length; i++) {
                    packet.values[i] = ByteConverter.bytes2Int(bArr[2 + i * 2], bArr[2 + i * 2 + 1]);
                }
                // Bytes 18–19 as an unsigned pair, reduced modulo 1000, so 1250 becomes 250.
                packet.count = ByteUtils.byte2UnsignedInt(bArr[18], bArr[19]) % 1000;
                return packet;
            } else if (bArr[1] == 0x10) {
                EndFrame packet = new EndFrame();
                packet.header = bArr;
                packet.length = bArr[0];
                packet.sequence = bArr[1];
                // Bytes 2–3 are the CRC16 that fillData compares with the raw content.
                packet.tag = ByteUtils.byte2UnsignedInt(bArr[2], bArr[3]);
                return packet;
            }
            // Sequences 0x11 and above are discarded, though the retry timer was already cancelled
            // above.
            return null;

        }
    }

}
