/*
 * Reassembles 20-byte ECG frames numbered 0 to 29 into a SampleBuffer, following the same flow as
 * EcgFrameParser but for an end frame laid out differently. Frames are decoded, kept once per
 * index, and sorted when frame 29 arrives. The group is then CRC-checked and either delivered with
 * an operate 0 reply or refused with operate 1. This end frame carries an extra 16-bit value
 * between status and checksum, stored as DataKey.hr. Its checksum therefore sits at bytes 14 and
 * 15, and the CRC input is two bytes longer. Retries run through the same single-message chain on
 * a main-looper Handler: each valid frame cancels it and, below index 29, restarts it for the next
 * index.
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
import com.brirotro.sdk.packet.FrameCodecB.Body1FrameB;
import com.brirotro.sdk.packet.FrameCodecB.Body2FrameB;
import com.brirotro.sdk.packet.FrameCodecB.EndFrameB;
import com.brirotro.sdk.packet.FrameCodecB.FrameB;
import com.brirotro.sdk.packet.FrameCodecB.HeaderFrameB;
import com.brirotro.sdk.packet.FrameCodecB.StageB;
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

public class EcgFrameParserV2 implements DataReceiver {

    /**
     * Code of retry messages; each parser's assembler owns its own Handler, so equal codes in the
     * two parsers do not collide.
     */
    public static final int RETRY_MESSAGE = 10024;

    /**
     * Keeps the unfinished group between receiveData calls.
     */
    public FrameAssembler assembler = new FrameAssembler();

    @Override
    public void receiveData(final Device device, byte[] src, DataReceiveListener listener) {
        // Null means the frame was rejected, repeated or did not close a group; no reply is sent
        // then.
        SampleBuffer sampleBuffer = assembler.addFrame(device, src);
        if (sampleBuffer != null) {
            // Set by assemble only when the computed CRC16 equals the end frame's checksum.
            if (sampleBuffer.finished) {
                Map<String, Object> results = new HashMap<>();
                results.put("data", sampleBuffer);
                listener.onReceiveData(device, results);
                // Sub-number 255 and 3000 ms in both replies; operate 0 follows delivery, operate
                // 1 a failed check.
                sendOperate(device, 0, 255, 3000);
            } else {
                sendOperate(device, 1, 255, 3000);
            }
        }
    }

    /**
     * An instance method here, reached from the inner assembler through its enclosing parser; a
     * null device sends nothing.
     */
    public void sendOperate(Device device, int operate, int subN, int timeoutMillis) {
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }

    public class FrameAssembler implements Handler.Callback {
        /**
         * At most one frame per index, in arrival order until assemble sorts them.
         */
        public ArrayList<FrameB> packets = new ArrayList<>();

        /**
         * Runs retry handling on the main thread.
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
                // Counts 0, 1 and 2 each send an operate 1 request for the same sub-number and
                // post the next count 500 ms later. Count 3 gives up with operate 0 and sub-number
                // 255 and posts nothing.
                if (count < 3) {
                    sendOperate(device, 1, subN, timeoutMillis);
                    postRetry(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendOperate(device, 0, 255, 3000);
                }
            }
            // false leaves the message to the Handler's own handleMessage as well.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer addFrame(Device device, byte[] src) {
            FrameB frame = decodeFrame(device, src);
            if (frame == null) {
                return null;
            }
            // A header begins a fresh group and discards frames of an incomplete one.
            if (frame.stage == StageB.HEADER && !ListUtils.isEmpty(packets)) {
                packets.clear();
            }
            // A frame resent after a retry is kept only once.
            for (FrameB existing : packets) {
                // A repeated index returns null before the list changes.
                if (existing.index == frame.index) return null;
            }
            packets.add(frame);
            // Frame 29 triggers assembly even when middle frames are absent; their indices end up
            // in buffer.values.
            if (frame.stage == StageB.END) {
                SampleBuffer buffer = new SampleBuffer();
                buffer.deviceID = device.getId();
                buffer.deviceSN = device.getSn();
                buffer.deviceName = device.getName();
                buffer.deviceModel = device.getModel();
                buffer.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                buffer.putData(DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
                assemble(packets, buffer);
                // Emptied so leftover frames cannot join the next group.
                packets.clear();
                return buffer;
            }
            return null;
        }

        // Collects the indices (0..29) of the sub-packets that were not received.
        public final void fillMissing(SampleBuffer buffer, ArrayList<FrameB> packets) {
            buffer.values = new ArrayList<>();
            // Needs packets sorted by index, which assemble does first; addFrame keeps each
            // index once.
            for (int i = 0, j = 0; i < 30; i++) {
                // Example: indices [0, 2, 29] give missing [1, 3, 4, ..., 28], since j only
                // advances on a match.
                if (j >= packets.size() || i != packets.get(j).index) {
                    buffer.values.add(i);
                } else {
                    j++;
                }
            }
        }

        public final void assemble(ArrayList<FrameB> packets, SampleBuffer buffer) {
            Collections.sort(packets, new Comparator<FrameB>() {
                @Override
                public int compare(FrameB o1, FrameB o2) {
                    // Index values 0..29 keep this difference small and exact.
                    return o1.index - o2.index;
                }
            });
            // Remains 0 if no header was collected.
            long timestamp = 0;
            for (FrameB frame : packets) {
                // The full 20 bytes of every frame go into extra content.
                buffer.appendExtraContent(frame.payload);
                if (frame.stage != StageB.END) {
                    // Every frame except the end frame contributes bytes 2 to 19, 18 bytes, to the
                    // CRC input.
                    byte[] raw = new byte[frame.payload.length - 2];
                    System.arraycopy(frame.payload, 2, raw, 0, frame.payload.length - 2);
                    buffer.appendRawContent(raw);
                } else {
                    // The end frame contributes bytes 2 to 13: values, status and the extra value,
                    // but not the checksum at 14 and 15. A full group gives 29 × 18 + 12 = 534
                    // bytes.
                    byte[] raw = new byte[12];
                    System.arraycopy(frame.payload, 2, raw, 0, 12);
                    buffer.appendRawContent(raw);
                }

                if (frame.stage == StageB.HEADER) {
                    HeaderFrameB header = (HeaderFrameB) frame;
                    timestamp = header.timestamp;
                    // Header byte 6: bit 0 becomes leadOn, bit 1 activity.
                    buffer.putData(DataKey.leadOn, header.hasExtra);
                    buffer.putData(DataKey.activity, header.ready);
                    buffer.addRRI(header.fields);
                    buffer.addACC(header.motion);
                } else if (frame.stage == StageB.BODY_1) {
                    Body1FrameB body = (Body1FrameB) frame;
                    buffer.addACC(body.motions);
                    buffer.addECG(body.counts);
                } else if (frame.stage == StageB.BODY_2) {
                    Body2FrameB body = (Body2FrameB) frame;
                    buffer.addECG(body.values);
                } else if (frame.stage == StageB.END) {
                    EndFrameB end = (EndFrameB) frame;
                    buffer.addECG(end.values);
                    buffer.index = end.checksum;
                    // Computed over the raw bytes of all sorted frames, the end frame being last.
                    int crc16_fw = CRC16.crc16(buffer.rawContent);
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
                    buffer.finished = buffer.index == crc16_fw;
                    fillMissing(buffer, packets);
                    // status is 0..999, so status bytes reading 2500 with timestamp 7 give 7 *
                    // 1000 + 500 = 7500.
                    buffer.putData(DataKey.time, timestamp * 1000 + end.status);
                    buffer.setTime(timestamp * 1000 + end.status);
                    // The extra 16-bit value from end-frame bytes 12 and 13.
                    buffer.putData(DataKey.hr, end.extra);
                }
            }
        }


        public final FrameB decodeFrame(Device device, byte[] src) {
            // Wrong length or an unknown first byte rejects the frame without cancelling the
            // pending retry.
            if (src == null || src.length != 20 || (src[0] != 0x30 && src[0] != 0x31)) {
                return null;
            }
            // A valid frame proves the device is sending, so the pending request is cancelled.
            handler.removeMessages(RETRY_MESSAGE);
            // Frames below 29 arm a 500 ms request for the next sub-number; frame 29 arms none.
            if (src[1] < 29) {
                scheduleRetry(handler, device, src[1] + 1, 0);
            }
            if (src[1] == 0) {
                HeaderFrameB header = new HeaderFrameB();
                header.payload = src;
                header.length = src[0];
                header.index = src[1];
                header.timestamp = TimeUtils.bytes2Time(src[2], src[3], src[4], src[5]);
                header.hasExtra = (src[6] & 0x01) == 0x01;
                header.ready = (src[6] & 0x02) == 0x02;
                header.fields = new int[5];
                // Big-endian unsigned pairs from bytes 7 to 16; 0x03, 0xE8 give 1000.
                header.fields[0] = ((src[7] & 0xFF) << 8) | (src[8] & 0xFF);
                header.fields[1] = ((src[9] & 0xFF) << 8) | (src[10] & 0xFF);
                header.fields[2] = ((src[11] & 0xFF) << 8) | (src[12] & 0xFF);
                header.fields[3] = ((src[13] & 0xFF) << 8) | (src[14] & 0xFF);
                header.fields[4] = ((src[15] & 0xFF) << 8) | (src[16] & 0xFF);
                header.motion = new Motion(src[17], src[18], src[19]);
                return header;
            }
            if (src[1] == 1) {
                Body1FrameB body = new Body1FrameB();
                body.payload = src;
                body.length = src[0];
                body.index = src[1];
                // Four motion samples from bytes 2 to 13, then three counts from bytes 14 to 19.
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
                Body2FrameB body = new Body2FrameB();
                body.payload = src;
                body.length = src[0];
                body.index = src[1];
                body.values = new int[9];
                // Nine two-byte values cover bytes 2 to 19.
                for (int i = 0; i < 9; i++) {
                    body.values[i] = ByteConverter.bytes2Int(src[2 + i * 2], src[3 + i * 2]);
                }
                return body;
            }
            if (src[1] == 29) {
                EndFrameB end = new EndFrameB();
                end.payload = src;
                end.length = src[0];
                end.index = src[1];
                end.values = new int[4];
                for (int i = 0; i < 4; i++) {
                    end.values[i] = ByteConverter.bytes2Int(src[2 + i * 2], src[3 + i * 2]);
                }
                // Status is kept within 0..999; extra and checksum are unsigned 16-bit values from
                // bytes 12–13 and 14–15.
                end.status = ByteUtils.byte2UnsignedInt(src[10], src[11]) % 1000;
                end.extra = ByteUtils.byte2UnsignedInt(src[12], src[13]);
                end.checksum = ByteUtils.byte2UnsignedInt(src[14], src[15]);
                return end;
            }
            // Indices outside 0..29 yield no frame.
            return null;
        }

    }

    public void scheduleRetry(Handler mHandler, final Device device, int subN, int count) {
        // A new chain always starts with a 500 ms delay.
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
        // Cancelling first leaves only this message pending.
        mHandler.removeMessages(RETRY_MESSAGE);
        mHandler.sendMessageDelayed(message, timeoutMillis);
    }
}
