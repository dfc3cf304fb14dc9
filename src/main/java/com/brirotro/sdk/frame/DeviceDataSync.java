/*
 * Rebuilds one sensor record from a stream of fixed 20-byte frames and keeps a repeating
 * acknowledgement timer running for each device. A caller passes each raw frame to dispatchFrame,
 * which picks the device's FrameAssembler. The assembler parses the frame by its first two bytes,
 * queues it, and on the two closing frame kinds checks a CRC16 over the queued payloads. When the
 * second group's closing frame passes and the queue runs from a header to an end frame, fillData
 * merges time, lead state, ECG and motion samples into a SampleBuffer that goes to the listener.
 * After each closing frame, start sends an acknowledgement and restarts the assembler's
 * handler-driven timer, which then resends every three seconds.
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
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.packet.PacketFrameV2;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDataSync {

    /**
     * Upper bound for the finish-phase counter; at Integer.MAX_VALUE the finish acknowledgement
     * repeats for about 2.1 billion firings, some 200 years at three seconds each.
     */
    public static final int MAX_COUNT = Integer.MAX_VALUE;
    /**
     * Number of start-phase repeats: handleMessage steps count from 0 up to 5, then switches to
     * TAG_FINISH.
     */
    public static final int RETRY_LIMIT = 5;

    /**
     * Message tags; TAG_START makes scheduleMessage send operate 1, and any other tag sends
     * operate 0.
     */
    public static final int TAG_START = 10_024;
    public static final int TAG_FINISH = 10_025;

    /**
     * Begins a fresh timer chain at count 0; scheduleMessage sends the first acknowledgement at
     * once, not after the delay.
     */
    public static void start(Handler handler, Device device, int tag) {
        scheduleMessage(handler, device, 0, tag);
    }

    /**
     * Sends the acknowledgement for the tag now and queues the next firing 3000 ms later, carrying
     * device, count and tag in the bundle so handleMessage can continue the chain. Trace from
     * start with TAG_START: operate 1 goes out at 0, 3, 6, 9, 12 and 15 s (counts 0 to 5), and the
     * firing at 18 s moves to TAG_FINISH with count 1 and operate 0.
     */
    public static void scheduleMessage(Handler handler, Device device, int count, int tag) {
        sendOperate(device, tag == TAG_START ? 1 : 0, 0xFF);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("count", count);
        bundle.putInt("tag", tag);
        message.setData(bundle);
        // Clearing every pending message and callback first leaves at most one timer message on
        // this handler, so a new frame-triggered start replaces the running chain instead of
        // adding a second one.
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(message, 3_000);
    }

    /**
     * Returns without sending when device is null; scheduleMessage still queues the next firing in
     * that case, so the chain keeps running silently.
     */
    public static void sendOperate(Device device, int operate, int subN) {
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, operate, subN, 3_000, true, new DefaultCallback());
    }

    /**
     * This static assembler handles frames that arrive without a device. Each device gets its own
     * assembler, with its own frame queue and timer, from assemblers.
     */
    public static FrameAssembler assembler = new FrameAssembler();

    /**
     * Assemblers keyed by device.getId(); entries are created on first use and never removed in
     * this class, and all access locks the map itself.
     */
    private static final Map<Object, FrameAssembler> assemblers = new HashMap<>();

    /**
     * Returns the shared static assembler for a null device, otherwise the device's own one,
     * creating it under the map lock so two threads asking for the same id get one instance.
     */
    private static FrameAssembler assemblerFor(Device device) {
        if (device == null) {
            return assembler;
        }
        synchronized (assemblers) {
            FrameAssembler result = assemblers.get(device.getId());
            if (result == null) {
                result = new FrameAssembler();
                assemblers.put(device.getId(), result);
            }
            return result;
        }
    }

    /**
     * Feeds one raw frame into the device's assembler and, only when it completes a record, hands
     * the SampleBuffer to the listener under the key "data"; frames that are dropped or only
     * queued produce no callback.
     */
    public void dispatchFrame(Device device, byte[] frame, DataReceiveListener listener) {
        SampleBuffer buffer = assemblerFor(device).assemble(device, frame);
        if (buffer != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("data", buffer);
            listener.onReceiveData(device, map);
        }
    }

    /**
     * Holds the queue of parsed frames for one device and the handler that drives its
     * acknowledgement timer; the handler uses the main looper with this object as its callback, so
     * handleMessage runs on the main thread.
     */
    public static class FrameAssembler implements Handler.Callback {

        /**
         * Frames of the record being received, in arrival order; cleared on a new header frame and
         * after a record is built.
         */
        public ArrayList<PacketFrameV2.Frame> packets;
        public Handler handler;

        public FrameAssembler() {
            packets = new ArrayList<>();
            handler = new Handler(Looper.getMainLooper(), this);
        }

        public Handler getHandler() {
            return handler;
        }

        /**
         * Advances the timer chain: TAG_START with count below RETRY_LIMIT schedules count + 1,
         * count 5 switches to TAG_FINISH with count 1, and TAG_FINISH keeps incrementing. Each
         * branch goes through scheduleMessage, so every firing also resends an acknowledgement.
         * Returning false lets the Handler's own handleMessage run as well.
         */
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Device device = (Device) bundle.getSerializable("device");
            int count = bundle.getInt("count");
            int tag = bundle.getInt("tag");
            if (tag == TAG_START) {
                if (count < RETRY_LIMIT) {
                    scheduleMessage(handler, device, count + 1, tag);
                } else {
                    scheduleMessage(handler, device, 1, TAG_FINISH);
                }
            } else if (tag == TAG_FINISH && count < MAX_COUNT) {
                scheduleMessage(handler, device, count + 1, tag);
            }
            return false;
        }

        /**
         * Parses one frame, queues it and acts on the two closing kinds. Byte 0 splits a record
         * into two groups: 0x40 (64) frames close with BODY_4 and 0x41 (65) frames close with END,
         * each closing frame carrying a CRC16 over its group's trailers. Returns a SampleBuffer
         * only when END passes its check and the merged list starts with a header and ends with
         * the END frame; every other case returns null.
         */
        public SampleBuffer assemble(Device device, byte[] frame) {
            PacketFrameV2.Frame packet = parsePacket(device, frame);
            if (packet == null) {
                return null;
            }
            // A header frame opens a new record, so anything left from an earlier, unfinished
            // record is discarded before it is queued.
            if (packet.kind == PacketFrameV2.FrameKind.HEADER && !packets.isEmpty()) {
                packets.clear();
            }
            packets.add(packet);
            SampleBuffer buffer = null;
            // The 64-group is checked here but nothing is removed either way; the result only
            // chooses whether the acknowledgement says finish or start.
            if (packet.kind == PacketFrameV2.FrameKind.BODY_4) { // 中间包结束标识
                ArrayList<PacketFrameV2.Frame> body4s = filterByCommand(64, packets);
                PacketFrameV2.Body4Frame body4 = (PacketFrameV2.Body4Frame) packet;
                boolean verified = verifyCrc(body4s, body4.count);
                start(handler, device, verified ? TAG_FINISH : TAG_START);
            } else if (packet.kind == PacketFrameV2.FrameKind.END) { // 结束包结束标识
                ArrayList<PacketFrameV2.Frame> ends = filterByCommand(65, packets);
                PacketFrameV2.EndFrame end = (PacketFrameV2.EndFrame) packet;
                // Only the 65-group frames are dropped, so the already checked 64-group frames
                // stay queued for the next END, and the chain restarts with TAG_START.
                if (!verifyCrc(ends, end.count)) {
                    // CRC 校验失败，从队列中删除
                    packets.removeAll(ends);
                    start(handler, device, TAG_START);
                    return null;
                }
                // The merged list is the 64-group then the 65-group, each sorted by sequence, so a
                // complete record reads from header (64, sequence 0) to END (65, sequence 227).
                List<PacketFrameV2.Frame> bodys = filterByCommand(64, packets);
                // CRC 校验通过，合并数据
                bodys.addAll(ends);
                // bodys always holds at least the END frame, so get(0) cannot fail; when the
                // header is missing the queue is kept as it is and no acknowledgement is sent.
                if (bodys.get(0).kind != PacketFrameV2.FrameKind.HEADER
                        || bodys.get(bodys.size() - 1).kind != PacketFrameV2.FrameKind.END) {
                    // 包不全
                    return null;
                }
                buffer = new SampleBuffer();
                buffer.deviceID = device.getId();
                buffer.deviceSN = device.getSn();
                buffer.deviceName = device.getName();
                buffer.deviceModel = device.getModel();
                buffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                fillData(bodys, buffer);
                // Clearing here keeps this record's frames out of the next record's CRC checks and
                // merge even if that record's header is lost.
                packets.clear();
                // 通知设备并重置定时器
                start(handler, device, buffer.finished ? TAG_FINISH : TAG_START);
            }
            return buffer;
        }

        /**
         * Keeps frames whose byte 0 equals command (64 or 65 here) and sorts them by ascending
         * sequence; sequence lies in 0 to 227, so the subtracting comparator cannot overflow. The
         * sort is stable, so frames with a repeated sequence all stay, in arrival order.
         */
        public final ArrayList<PacketFrameV2.Frame> filterByCommand(int command, List<PacketFrameV2.Frame> packets) {
            ArrayList<PacketFrameV2.Frame> filtered = new ArrayList<>();
            for (PacketFrameV2.Frame packet : packets) {
                if (packet.length == command) {
                    filtered.add(packet);
                }
            }
            Collections.sort(filtered, new Comparator<PacketFrameV2.Frame>() {
                @Override
                public int compare(PacketFrameV2.Frame o1, PacketFrameV2.Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });
            return filtered;
        }

        /**
         * Walks the merged, sequence-ordered frames once, appending each raw 20-byte frame to the
         * buffer's extra content and collecting values by kind: ECG from BODY_1 and BODY_2, motion
         * bytes from BODY_2 to BODY_7, counter bytes from BODY_7, BODY_8 and END. It then cuts the
         * motion bytes into six-byte samples and sets finished, which assemble reads to pick
         * TAG_FINISH.
         */
        public final void fillData(List<PacketFrameV2.Frame> packets, SampleBuffer buffer) {
            int motionCount = 0;
            byte[] motions = new byte[0];
            byte[] votages = new byte[0];
            for (int i = 0, size = packets.size(); i < size; ++i) {
                PacketFrameV2.Frame frame = packets.get(i);
                buffer.appendExtraContent(packets.get(i).header);
                if (frame.kind == PacketFrameV2.FrameKind.HEADER) {
                    PacketFrameV2.HeaderFrame header = (PacketFrameV2.HeaderFrame) frame;
                    // Time is timestampStart × 1000 + timestampEnd; for example 1700 and 250 give
                    // 1700250.
                    buffer.putData(DataType.DataKey.time, header.timestampStart * 1000L + header.timestampEnd);
                    buffer.setTime(header.timestampStart * 1000L + header.timestampEnd);

                    buffer.putData(DataType.DataKey.leadOn, header.flag);
                    buffer.putData(DataType.DataKey.rri, header.values);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_1) {
                    PacketFrameV2.Body1Frame body1 = (PacketFrameV2.Body1Frame) frame;
                    buffer.addECG(body1.values);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_2) {
                    PacketFrameV2.Body2Frame body2 = (PacketFrameV2.Body2Frame) frame;
                    buffer.addECG(body2.values);
                    motions = ArrayUtils.addAll(motions, body2.data);
                    // Only the BODY_2 count sets how many motion samples are decoded; BODY_5's
                    // count is not read. Without a BODY_2 frame motionCount stays 0 and the ACC
                    // array is empty.
                    motionCount = body2.count;
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_3) {
                    PacketFrameV2.Body3Frame body3 = (PacketFrameV2.Body3Frame) frame;
                    motions = ArrayUtils.addAll(motions, body3.data);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_4) {
                    PacketFrameV2.Body4Frame body4 = (PacketFrameV2.Body4Frame) frame;
                    motions = ArrayUtils.addAll(motions, body4.data);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_5) {
                    PacketFrameV2.Body5Frame body5 = (PacketFrameV2.Body5Frame) frame;
                    motions = ArrayUtils.addAll(motions, body5.data);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_6) {
                    PacketFrameV2.Body6Frame body6 = (PacketFrameV2.Body6Frame) frame;
                    motions = ArrayUtils.addAll(motions, body6.data);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_7) {
                    PacketFrameV2.Body7Frame body7 = (PacketFrameV2.Body7Frame) frame;
                    motions = ArrayUtils.addAll(motions, body7.first);
                    votages = ArrayUtils.addAll(votages, body7.second);
                } else if (frame.kind == PacketFrameV2.FrameKind.BODY_8) {
                    PacketFrameV2.Body8Frame body8 = (PacketFrameV2.Body8Frame) frame;
                    votages = ArrayUtils.addAll(votages, body8.data);
                } else if (frame.kind == PacketFrameV2.FrameKind.END) {
                    PacketFrameV2.EndFrame end = (PacketFrameV2.EndFrame) frame;
                    votages = ArrayUtils.addAll(votages, end.data);
                    // index takes END's count, the same value checked as the 65-group CRC.
                    buffer.index = end.count;
                }
            }
            // ACC
            ArrayList<Motion> motion_list = new ArrayList<Motion>();
            if (motionCount > 0) {
                // With every sequence present the motion bytes total 2 + 198×18 + 10 + 9 + 165×18
                // + 9 = 6564, exactly 1094 six-byte samples, matching this cap; counter bytes
                // total 9 + 60×18 + 9 = 1098.
                motionCount = motionCount > 1094 ? 1094 : motionCount;
                for (int i = 0; i < motionCount; i++) {
                    int index = i * 6;
                    // Stops early when a sample's six bytes or its counter byte are missing; for
                    // example 600 motion bytes allow at most 100 samples.
                    if (index + 5 >= motions.length || i >= votages.length) {
                        break;
                    }
                    // Each axis is two bytes with the later byte passed first, and toSignedValue
                    // reads the sign from that first argument.
                    int x = toSignedValue(motions[index + 1], motions[index]);
                    int y = toSignedValue(motions[index + 3], motions[index + 2]);
                    int z = toSignedValue(motions[index + 5], motions[index + 4]);
                    int counter = ByteUtils.toUnsignedInt(votages[i]);
                    Motion motion = new Motion(x, y, z, counter);
                    motion_list.add(motion);
                }
            }
            // Copies the list into an array at the same indices; the backward loop does not change
            // the order.
            Motion[] mo = new Motion[motion_list.size()];
            for (int i = motion_list.size() - 1; i >= 0; --i) {
                mo[i] = motion_list.get(i);
            }
            buffer.addACC(mo);
            buffer.finished = true;
        }

        /**
         * Concatenates trailers in list order, so callers pass the group already sorted by
         * sequence, and compares the CRC16 of the result with crcSource, the count field of BODY_4
         * or END.
         */
        public final boolean verifyCrc(List<PacketFrameV2.Frame> bodys, int crcSource) {
            byte[] dataBytes = new byte[0];
            for (int i = 0; i < bodys.size(); i++) {
                dataBytes = ArrayUtils.addAll(dataBytes, bodys.get(i).trailer);
            }
            int crcTarget = CRC16.crc16(dataBytes);
            LogUtils.w("End fw crc16_fw = " + crcSource + ", sdk crc16_fw = " + crcTarget + ", sdk crc16_fw hexString = " + Integer.toHexString(crcTarget));
            return crcSource == CRC16.crc16(dataBytes);
        }

        /**
         * Decodes a frame from its first two bytes: byte 0 selects the group (0x40 or 0x41) and
         * the range of byte 1, the sequence, picks the kind. A length other than 20, an unknown
         * group or a sequence outside the listed ranges gives null, which assemble ignores. For
         * each kind, trailer is the span fed to the CRC and header keeps the whole raw frame.
         */
        public final PacketFrameV2.Frame parsePacket(Device device, byte[] frame) {
            if (frame == null || frame.length != 20) {
                return null;
            }
            int length = ByteUtils.toUnsignedInt(frame[0]);
            int sequence = ByteUtils.toUnsignedInt(frame[1]);
            if (length == 0x40) { // header, body1, body2, body3, body4
                if (sequence == 0) { // header
                    PacketFrameV2.HeaderFrame header = new PacketFrameV2.HeaderFrame();
                    header.header = frame;
                    // The header's trailer covers bytes 2 to 18, leaving byte 19 out of the CRC.
                    byte[] trailer = new byte[17];
                    System.arraycopy(frame, 2, trailer, 0, 17);
                    header.trailer = trailer;
                    header.length = length;
                    header.sequence = sequence;
                    header.timestampStart = TimeUtils.bytes2Time(frame[2], frame[3], frame[4], frame[5]);
                    header.timestampEnd = ByteUtils.byte2UnsignedInt(frame[6], frame[7]);
                    header.flag = frame[8] == 1;

                    header.values = new int[5];
                    // Five unsigned big-endian 16-bit values from bytes 9 to 18; for example 0x01,
                    // 0x2C gives 300.
                    header.values[0] = (frame[9] & 0xFF) << 8 | frame[10] & 0xFF;
                    header.values[1] = (frame[11] & 0xFF) << 8 | frame[12] & 0xFF;
                    header.values[2] = (frame[13] & 0xFF) << 8 | frame[14] & 0xFF;
                    header.values[3] = (frame[15] & 0xFF) << 8 | frame[16] & 0xFF;
                    header.values[4] = (frame[17] & 0xFF) << 8 | frame[18] & 0xFF;
                    return header;
                } else if (1 <= sequence && sequence <= 27) { // body1
                    PacketFrameV2.Body1Frame body1 = new PacketFrameV2.Body1Frame();
                    body1.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body1.trailer = trailer;
                    body1.length = length;
                    body1.sequence = sequence;

                    int[] values = new int[9];
                    for (int i = 0; i < values.length; ++i) {
                        // Nine signed big-endian values fill bytes 2 to 19.
                        values[i] = readInt16(frame[2 + 2 * i], frame[2 + 2 * i + 1]);
                    }
                    body1.values = values;
                    return body1;
                } else if (sequence == 28) { // body2
                    PacketFrameV2.Body2Frame body2 = new PacketFrameV2.Body2Frame();
                    body2.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body2.trailer = trailer;
                    body2.length = length;
                    body2.sequence = sequence;

                    int[] values = new int[7];
                    for (int i = 0; i < values.length; ++i) {
                        values[i] = readInt16(frame[2 + 2 * i], frame[2 + 2 * i + 1]);
                    }
                    body2.values = values;
                    // Bytes 16 and 17 are the motion sample count used by fillData and bytes 18
                    // and 19 are the first two motion bytes; the seven values before them use
                    // bytes 2 to 15.
                    body2.count = ByteUtils.byte2UnsignedInt(frame[18 - 2], frame[18 - 1]);

                    byte[] data = new byte[2];
                    System.arraycopy(frame, 18, data, 0, 2);
                    body2.data = data;
                    return body2;
                } else if (29 <= sequence && sequence <= 226) { // body3
                    PacketFrameV2.Body3Frame body3 = new PacketFrameV2.Body3Frame();
                    body3.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body3.trailer = trailer;
                    body3.length = length;
                    body3.sequence = sequence;

                    byte[] data = new byte[18];
                    System.arraycopy(frame, 2, data, 0, 18);
                    body3.data = data;
                    return body3;
                } else if (sequence == 227) { // body4
                    PacketFrameV2.Body4Frame body4 = new PacketFrameV2.Body4Frame();
                    body4.header = frame;
                    // Only bytes 2 to 11 are payload and CRC input; bytes 12 and 13 hold the
                    // 64-group CRC, and bytes 14 to 19 are not read.
                    byte[] trailer = new byte[10];
                    System.arraycopy(frame, 2, trailer, 0, 10);
                    body4.trailer = trailer;
                    body4.length = length;
                    body4.sequence = sequence;

                    byte[] data = new byte[10];
                    System.arraycopy(frame, 2, data, 0, 10);
                    body4.data = data;
                    body4.count = ByteUtils.byte2UnsignedInt(frame[12], frame[13]);
                    return body4;
                } else {
                    return null;
                }
            } else if (length == 0x41) { // body5, body6, body7, body8, end
                if (sequence == 0) { // body5
                    PacketFrameV2.Body5Frame body5 = new PacketFrameV2.Body5Frame();
                    body5.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body5.trailer = trailer;
                    body5.length = length;
                    body5.sequence = sequence;
                    body5.timestampStart = TimeUtils.bytes2Time(frame[2], frame[3], frame[4], frame[5]);
                    body5.timestampEnd = ByteUtils.byte2UnsignedInt(frame[6], frame[7]);
                    body5.flag = frame[8] == 1;
                    // Bytes 9 and 10 fill count, which fillData does not read; bytes 11 to 19 are
                    // motion data, while the trailer still spans bytes 2 to 19.
                    body5.count = ByteUtils.byte2UnsignedInt(frame[9], frame[10]);
                    byte[] data = new byte[9];
                    System.arraycopy(frame, 11, data, 0, 9);
                    body5.data = data;
                    return body5;
                } else if (1 <= sequence && sequence <= 165) { // body6
                    PacketFrameV2.Body6Frame body6 = new PacketFrameV2.Body6Frame();
                    body6.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body6.trailer = trailer;
                    body6.length = length;
                    body6.sequence = sequence;
                    byte[] data = new byte[18];
                    System.arraycopy(frame, 2, data, 0, 18);
                    body6.data = data;
                    return body6;
                } else if (sequence == 166) { // body7
                    PacketFrameV2.Body7Frame body7 = new PacketFrameV2.Body7Frame();
                    body7.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body7.trailer = trailer;
                    body7.length = length;
                    body7.sequence = sequence;
                    // Bytes 2 to 10 end the motion data and bytes 11 to 19 begin the counter
                    // bytes.
                    byte[] first = new byte[9];
                    System.arraycopy(frame, 2, first, 0, 9);
                    body7.first = first;
                    byte[] second = new byte[9];
                    System.arraycopy(frame, 11, second, 0, 9);
                    body7.second = second;
                    return body7;
                } else if (167 <= sequence && sequence <= 226) { // body8
                    PacketFrameV2.Body8Frame body8 = new PacketFrameV2.Body8Frame();
                    body8.header = frame;
                    byte[] trailer = new byte[18];
                    System.arraycopy(frame, 2, trailer, 0, 18);
                    body8.trailer = trailer;
                    body8.length = length;
                    body8.sequence = sequence;
                    byte[] data = new byte[18];
                    System.arraycopy(frame, 2, data, 0, 18);
                    body8.data = data;
                    return body8;
                } else if (sequence == 227) { // end
                    PacketFrameV2.EndFrame endFrame = new PacketFrameV2.EndFrame();
                    endFrame.header = frame;
                    // Bytes 2 to 10 are the last counter bytes and the CRC input; bytes 11 and 12
                    // hold the 65-group CRC, which also becomes the buffer's index.
                    byte[] trailer = new byte[9];
                    System.arraycopy(frame, 2, trailer, 0, 9);
                    endFrame.trailer = trailer;
                    endFrame.length = length;
                    endFrame.sequence = sequence;
                    byte[] data = new byte[9];
                    System.arraycopy(frame, 2, data, 0, 9);
                    endFrame.data = data;
                    endFrame.count = ByteUtils.byte2UnsignedInt(frame[11], frame[12]);
                    return endFrame;
                } else {
                    return null;
                }
            } else { // unknown length
                return null;
            }
        }

        /**
         * Reads a big-endian two's-complement 16-bit value; for example 0xFF, 0xFE gives 65534,
         * which becomes -2.
         */
        public final int readInt16(byte highByte, byte lowByte) {
            int value = (lowByte & 0xFF) | ((highByte & 0xFF) << 8);
            if (value > 32767) {
                value = value - 65536;
            }
            return value;
        }

        /**
         * Reads the sign from the first byte: when its unsigned value is 0x20 or more, the result
         * is value1 − (maxValue + 1); otherwise value1 is returned unchanged.
         */
        public final int toSignedValue(byte therBuyte, byte anotherByte) {
            int value1 = ByteUtils.byte2UnsignedInt(therBuyte, anotherByte);
            final int signmask = 0x20;
            if (ByteUtils.toUnsignedInt(therBuyte) >= signmask) {
                // bit 13 set: negative 14-bit value
                int maxValue = ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF")); //Get bit mask
                value1 = (maxValue - value1 + 1) * -1;
            }
            return value1;
        }

    }

}
