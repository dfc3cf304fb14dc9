/*
 * Reassembles one ECG sample group from 20-byte frames numbered 0 to 29 into a SampleBuffer, and
 * answers the device with acknowledge commands. receiveData passes each frame to
 * FrameAssembler.addFrame. addFrame decodes the frame with decodeFrame and drops repeated indices.
 * When frame 29 arrives it has assemble sort the group, check its CRC and list the missing
 * indices. The collected frames and the one pending retry message on the main-looper Handler
 * persist between calls. Every accepted frame cancels that retry and, below index 29, schedules a
 * new one for the next index. A verified group goes to the listener followed by operate 0; a
 * failed check sends operate 1 instead.
 */
package com.brirotro.sdk.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CRC16;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.packet.FrameCodec.Body1Frame;
import com.brirotro.sdk.packet.FrameCodec.Body2Frame;
import com.brirotro.sdk.packet.FrameCodec.EndFrame;
import com.brirotro.sdk.packet.FrameCodec.Frame;
import com.brirotro.sdk.packet.FrameCodec.HeaderFrame;
import com.brirotro.sdk.packet.FrameCodec.Stage2;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EcgFrameParser implements DataReceiver {

    /**
     * Identifies retry messages on the assembler's Handler; decodeFrame and postRetry remove
     * pending messages by this code, so at most one waits at a time.
     */
    public static final int RETRY_MESSAGE = 10024;

    /**
     * Holds the partly received group between receiveData calls.
     */
    public FrameAssembler assembler = new FrameAssembler();

    @Override
    public void receiveData(final Device device, byte[] src, DataReceiveListener listener) {
        // addFrame returns null for rejected, repeated and non-final frames, so only a frame that
        // closes a group leads to a reply here.
        SampleBuffer sampleBuffer = assembler.addFrame(device, src);
        if (sampleBuffer != null) {
            // finished is true only when the CRC16 over the raw content equals the checksum
            // carried by the end frame.
            if (sampleBuffer.finished) {
                Map<String, Object> results = new HashMap<>();
                results.put("data", sampleBuffer);
                listener.onReceiveData(device, results);
                // Both replies use sub-number 255 and a 3000 ms timeout and differ only in
                // operate: 0 after delivery, 1 when the check failed and the listener got nothing.
                sendOperate(device, 0, 255, 3000);
            } else {
                sendOperate(device, 1, 255, 3000);
            }
        }
    }

    public static void sendOperate(Device device, int operate, int subN, int timeoutMillis) {
        // Retry messages carry the device through a Bundle; with no device nothing is sent.
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }

    public class FrameAssembler implements Handler.Callback {
        /**
         * Frames of the current group in arrival order, one per index; cleared on a new header and
         * after each assembly.
         */
        public ArrayList<Frame> packets = new ArrayList<>();

        /**
         * Bound to the main looper, so retry messages are handled on the main thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper(), this);

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RETRY_MESSAGE) {
                Bundle data = msg.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");
                // Trace: frame 5 arrives and a retry for sub-number 6 with count 0 is posted 500
                // ms ahead. If no frame follows, operate 1 requests go out at 500, 1000 and 1500
                // ms with counts 0, 1 and 2. At 2000 ms count 3 sends operate 0 with sub-number
                // 255 and the chain stops. Any valid frame in between cancels it.
                if (count < 3) {
                    sendOperate(device, 1, subN, timeoutMillis);
                    postRetry(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendOperate(device, 0, 255, 3000);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback, per
            // the Handler.Callback contract.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer addFrame(Device device, byte[] src) {
            Frame frame = decodeFrame(device, src);
            if (frame == null) {
                return null;
            }
            //if header, clear packets
            if (frame.stage == Stage2.HEADER && !ListUtils.isEmpty(packets)) {
                packets.clear();
            }
            // A frame resent after a retry is kept only once.
            for (Frame existing : packets) {
                if (existing.index == frame.index) return null;
            }
            packets.add(frame);
            // Only the index-29 frame closes a group; gaps before it still yield a buffer, and
            // fillMissing records them.
            if (frame.stage == Stage2.END) {
                SampleBuffer buffer = new SampleBuffer();
                buffer.deviceID = device.getId();
                buffer.deviceSN = device.getSn();
                buffer.deviceName = device.getName();
                buffer.deviceModel = device.getModel();
                buffer.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                buffer.putData(DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
                assemble(packets, buffer);
                // Cleared so that frames arriving after assembly start a new group even if no
                // header comes first.
                packets.clear();
                return buffer;
            }
            return null;
        }

        // Collects the indices (0..29) of the sub-packets that were not received.
        public final void fillMissing(SampleBuffer buffer, ArrayList<Frame> packets) {
            buffer.values = new ArrayList<>();
            // Relies on packets being sorted by index, which assemble does before calling this;
            // addFrame keeps each index once.
            for (int i = 0, j = 0; i < 30; i++) {
                // Trace for indices [0, 1, 3, 29]: i = 0 and 1 match and advance j; 2 is missing;
                // 3 matches; 4 to 28 are missing while j waits at 29; 29 matches. Result: [2, 4,
                // 5, ..., 28].
                if (j >= packets.size() || i != packets.get(j).index) {
                    buffer.values.add(i);
                } else {
                    j++;
                }
            }
        }

        public final void assemble(ArrayList<Frame> packets, SampleBuffer buffer) {
            Collections.sort(packets, new Comparator<Frame>() {
                @Override
                public int compare(Frame o1, Frame o2) {
                    // Indices lie within 0..29, so the subtraction cannot overflow.
                    return o1.index - o2.index;
                }
            });
            // Stays 0 when the group has no header, so the stored time is then the end status
            // alone.
            long timestamp = 0;
            for (Frame frame : packets) {
                // Extra content keeps every frame whole, including its first two bytes.
                buffer.appendExtraContent(frame.payload);
                if (frame.stage != Stage2.END) {
                    // Raw content skips the first two bytes (the 0x30/0x31 byte and the index),
                    // taking 18 bytes from each frame before the end.
                    byte[] raw = new byte[frame.payload.length - 2];
                    System.arraycopy(frame.payload, 2, raw, 0, frame.payload.length - 2);
                    buffer.appendRawContent(raw);
                } else {
                    // Only bytes 2 to 11 of the end frame (four values and the status) are taken,
                    // leaving out the checksum at bytes 12 and 13. A full group thus gives 29 × 18
                    // + 10 = 532 raw bytes.
                    byte[] raw = new byte[10];
                    System.arraycopy(frame.payload, 2, raw, 0, 10);
                    buffer.appendRawContent(raw);
                }
                if (frame.stage == Stage2.HEADER) {
                    HeaderFrame header = (HeaderFrame) frame;
                    timestamp = header.timestamp;
                    // Bit 0 of header byte 6 is stored as leadOn and bit 1 as activity.
                    buffer.putData(DataKey.leadOn, header.hasExtra);
                    buffer.putData(DataKey.activity, header.ready);
                    buffer.addRRI(header.fields);
                    buffer.addACC(header.motion);
                } else if (frame.stage == Stage2.BODY_1) {
                    Body1Frame body = (Body1Frame) frame;
                    buffer.addACC(body.motions);
                    buffer.addECG(body.counts);
                } else if (frame.stage == Stage2.BODY_2) {
                    Body2Frame body = (Body2Frame) frame;
                    buffer.addECG(body.values);
                } else if (frame.stage == Stage2.END) {
                    EndFrame end = (EndFrame) frame;
                    buffer.addECG(end.values);
                    buffer.index = end.checksum;
                    // Sorting puts the end frame last, so by now rawContent holds the bytes of
                    // every earlier frame in index order.
                    int crc16_fw = CRC16.crc16(buffer.rawContent);
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
                    buffer.finished = buffer.index == crc16_fw;
                    fillMissing(buffer, packets);
                    // decodeFrame keeps status below 1000. For timestamp 100 and status bytes
                    // reading 1234, the time is 100 * 1000 + 234 = 100234.
                    buffer.putData(DataKey.time, timestamp * 1000 + end.status);
                    buffer.setTime(timestamp * 1000 + end.status);
                }
            }
        }


        public final Frame decodeFrame(Device device, byte[] src) {
            // Only 20-byte frames starting with 0x30 or 0x31 count; anything else is ignored and
            // leaves the retry timer running.
            if (src == null || src.length != 20 || (src[0] != 0x30 && src[0] != 0x31)) {
                return null;
            }
            // Any valid frame cancels the pending retry, since the device is still sending.
            handler.removeMessages(RETRY_MESSAGE);
            // After frame n below 29, a request for sub-number n + 1 follows in 500 ms unless
            // another frame arrives first. Frame 29 schedules none.
            if (src[1] < 29) {
                scheduleRetry(handler, device, src[1] + 1, 0);
            }
            if (src[1] == 0) {
                HeaderFrame header = new HeaderFrame();
                header.payload = src;
                header.length = src[0];
                header.index = src[1];
                header.timestamp = TimeUtils.bytes2Time(src[2], src[3], src[4], src[5]);
                header.hasExtra = (src[6] & 0x01) == 0x01;
                header.ready = (src[6] & 0x02) == 0x02;
                header.fields = new int[5];
                // Five big-endian unsigned 16-bit values from bytes 7 to 16; bytes 0x01, 0x2C give
                // 300.
                header.fields[0] = ((src[7] & 0xFF) << 8) | (src[8] & 0xFF);
                header.fields[1] = ((src[9] & 0xFF) << 8) | (src[10] & 0xFF);
                header.fields[2] = ((src[11] & 0xFF) << 8) | (src[12] & 0xFF);
                header.fields[3] = ((src[13] & 0xFF) << 8) | (src[14] & 0xFF);
                header.fields[4] = ((src[15] & 0xFF) << 8) | (src[16] & 0xFF);
                // Bytes 17 to 19 form the header's single motion sample.
                header.motion = new Motion(src[17], src[18], src[19]);
                return header;
            }
            if (src[1] == 1) {
                Body1Frame body = new Body1Frame();
                body.payload = src;
                body.length = src[0];
                body.index = src[1];
                // Bytes 2 to 13 hold four three-byte motion samples and bytes 14 to 19 three
                // two-byte counts.
                body.motions = new Motion[4];
                body.motions[0] = new Motion(src[2], src[3], src[4]);
                body.motions[1] = new Motion(src[5], src[6], src[7]);
                body.motions[2] = new Motion(src[8], src[9], src[10]);
                body.motions[3] = new Motion(src[11], src[12], src[13]);
                body.counts = new int[3];

                for (int i = 0; i < 3; i++) {
                    body.counts[i] = ByteConverter.bytes2Int(src[14 + i * 2], src[15 + i * 2]);
                }
                return body;
            }
            if (1 < src[1] && src[1] < 29) {
                Body2Frame body = new Body2Frame();
                body.payload = src;
                body.length = src[0];
                body.index = src[1];
                body.values = new int[9];
                // Nine two-byte values fill bytes 2 to 19 exactly.
                for (int i = 0; i < 9; i++) {
                    body.values[i] = ByteConverter.bytes2Int(src[2 + i * 2], src[3 + i * 2]);
                }
                return body;
            }
            if (src[1] == 29) {
                EndFrame end = new EndFrame();
                end.payload = src;
                end.length = src[0];
                end.index = src[1];
                end.values = new int[4];
                for (int i = 0; i < 4; i++) {
                    end.values[i] = ByteConverter.bytes2Int(src[2 + i * 2], src[3 + i * 2]);
                }
                // Status and checksum are read as unsigned 16-bit values; the status is then
                // reduced to 0..999.
                end.status = ByteUtils.byte2UnsignedInt(src[10], src[11]) % 1000;
                end.checksum = ByteUtils.byte2UnsignedInt(src[12], src[13]);
                return end;
            }
            // An index outside 0..29 decodes to nothing.
            return null;
        }

    }

    public void scheduleRetry(Handler mHandler, final Device device, int subN, int count) {
        // Each new retry chain starts at count 0 with a 500 ms delay.
        postRetry(mHandler, device, subN, count, 500);

    }

    public void postRetry(final Handler mHandler, Device device, int subN, int count, int timeoutMillis) {
        Message message = Message.obtain();
        message.what = RETRY_MESSAGE;
        Bundle data = new Bundle();
        data.putSerializable("device", device);
        data.putInt("subN", subN);
        data.putInt("count", count);
        data.putInt("timeoutMillis", timeoutMillis);
        message.setData(data);
        // Dropping any pending retry first keeps a single chain on the handler.
        mHandler.removeMessages(RETRY_MESSAGE);
        mHandler.sendMessageDelayed(message, timeoutMillis);
    }
}
