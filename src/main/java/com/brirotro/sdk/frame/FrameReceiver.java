/*
 * Rebuilds one measurement package from a stream of 20-byte notifications, each carrying a
 * sequence number from 0 (header) to 30 (end). Each call to receiveData hands a frame to the inner
 * PackageAssembler, which keeps frames in a shared list until the end frame arrives. It then sorts
 * them and decodes them into a SampleBuffer, checking a CRC16 of the joined payloads. While frames
 * are arriving, a delayed message on a main-looper Handler asks the device to resend the next
 * expected sequence up to three times. When a package is complete, the buffer goes to the listener
 * and an acknowledgement with operate 0x00 is sent; a package that fails the CRC gets operate 0x01
 * instead.
 */
package com.brirotro.sdk.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CRC16;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.packet.PacketFrameV4.Body1Frame;
import com.brirotro.sdk.packet.PacketFrameV4.Body2Frame;
import com.brirotro.sdk.packet.PacketFrameV4.Body3Frame;
import com.brirotro.sdk.packet.PacketFrameV4.EndFrame;
import com.brirotro.sdk.packet.PacketFrameV4.Frame;
import com.brirotro.sdk.packet.PacketFrameV4.FrameKind;
import com.brirotro.sdk.packet.PacketFrameV4.HeaderFrame;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FrameReceiver implements DataReceiver {

    /**
     * Message code shared by scheduleRetry and handleMessage, so removeMessages can cancel the one
     * pending retry.
     */
    public static final int RETRY_WHAT = 10024;

    public PackageAssembler assembler = new PackageAssembler();

    @Override
    public void receiveData(Device device, byte[] data, DataReceiveListener listener) {
        // A non-null buffer exists only after an end frame; earlier frames return null and send
        // nothing here.
        SampleBuffer buffer = assembler.assemble(device, data);
        if (buffer != null) {
            if (buffer.finished) {
                Map<String, Object> params = new HashMap<>();
                params.put("data", buffer);
                listener.onReceiveData(device, params);
                // operate 0x00 with subN 0xFF is the same call handleMessage makes after giving up
                // on retries.
                sendCommand(device, 0x00, 0xFF, 3000);
            } else {
                // finished is false when the CRC carried by sequences 29 and 30 did not match the
                // payloads, so operate 0x01 (the re-request code used in handleMessage) is sent
                // for subN 0xFF.
                sendCommand(device, 0x01, 0xFF, 3000);
            }
        }
    }

    public void sendRetry(Handler handler, Device device, int subN, int count) {
        // A count of 0 with a 500 ms delay gives three re-requests, at counts 0, 1 and 2, before
        // handleMessage gives up.
        scheduleRetry(handler, device, subN, count, 500);
    }

    public void scheduleRetry(Handler handler, Device device, int subN, int count, int timeoutMillis) {
        Message message = Message.obtain();
        message.what = RETRY_WHAT;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        message.setData(bundle);
        // Removing pending retries first keeps at most one retry queued on this handler, so each
        // new frame restarts the timeout rather than adding another.
        handler.removeMessages(RETRY_WHAT);
        handler.sendMessageDelayed(message, timeoutMillis);
    }

    public void sendCommand(Device device, int operate, int subN, int timeoutMillis) {
        if (device == null) {
            return;
        }
        // A null device is ignored here, so retry messages that carry no device send nothing.
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }

    public class PackageAssembler implements Handler.Callback {

        /**
         * Frames of the package being built, in arrival order; cleared on every header frame and
         * after each end frame.
         */
        public ArrayList<Frame> packets = new ArrayList<>();

        /**
         * Uses the main looper, so retries run on the UI thread, and this instance's handleMessage
         * receives them.
         */
        public Handler handler = new Handler(Looper.getMainLooper(), this);

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RETRY_WHAT) {
                Bundle data = msg.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");
                // 超时未收到下一包时重新请求，最多 3 次
                if (count < 3) {
                    // Re-requests the same subN with the same delay, then queues the next attempt
                    // with count + 1; with count starting at 0 this gives three requests at 500 ms
                    // intervals.
                    sendCommand(device, 0x01, subN, timeoutMillis);
                    scheduleRetry(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendCommand(device, 0x00, 0xFF, 3000);
                }
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer assemble(Device device, byte[] content) {
            Frame frame = parseFrame(device, content);
            if (frame == null) return null;
            // A header frame (sequence 0) starts a new package, so frames left from an earlier
            // unfinished package are dropped.
            if (frame.kind == FrameKind.HEADER && !ListUtils.isEmpty(packets)) {
                packets.clear();
            }
            packets.add(frame);

            // The end frame (sequence 30) closes the package even if frames are missing; the gaps
            // are recorded by fillMissingIndices.
            if (frame.kind == FrameKind.END) {
                SampleBuffer data = new SampleBuffer();
                data.deviceID = device.getId();
                data.deviceSN = device.getSn();
                data.deviceName = device.getName();
                data.deviceModel = device.getModel();
                data.putData(DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                fillSampleBuffer(packets, data);
                // Clearing here means a late frame after the end frame starts a fresh list.
                packets.clear();
                return data;
            }
            return null;
        }

        // 记录缺失的包序号
        public final void fillMissingIndices(SampleBuffer data, ArrayList<Frame> packages) {
            data.values = new ArrayList<>();
            // Expects packages sorted ascending by sequence. It walks 0..29 against the list with
            // a second index j; for sequences 0, 1, 3..30 it records [2]. The end frame (30) is
            // never counted because i stops at 29.
            for (int i = 0, j = 0; i < 30; i++) {
                if (j < packages.size() && i == packages.get(j).sequence) {
                    j++;
                } else {
                    data.values.add(i);
                }
            }
        }

        public final void fillSampleBuffer(ArrayList<Frame> packages, SampleBuffer data) {
            // The sort puts the header (0) first, so its timestamp is set before sequence 29 uses
            // it. It also puts sequence 29 before the end frame (30), so extra[0] is filled before
            // the CRC is checked.
            Collections.sort(packages, new Comparator<Frame>() {
                @Override
                public int compare(Frame frame1, Frame frame2) {
                    return frame1.sequence - frame2.sequence;
                }
            });

            long timestamp = 0;
            // Two-byte CRC value: byte 0 comes from the sequence 29 tag and byte 1 from the end
            // frame marker; it stays zero if either frame is missing.
            byte[] extra = new byte[2];
            for (Frame frame : packages) {
                // The whole 20-byte frame goes to extra content, while only the data bytes go to
                // raw content, which the CRC is computed over.
                data.appendExtraContent(frame.header);
                data.appendRawContent(frame.payload);

                if (frame.kind == FrameKind.HEADER) {
                    HeaderFrame headerFrame = (HeaderFrame) frame;
                    timestamp = headerFrame.timestamp;
                    data.putData(DataKey.leadOn, headerFrame.flag1);
                    data.putData(DataKey.activity, headerFrame.flag2);
                    data.addRRI(headerFrame.values);
                    data.addACC(headerFrame.motion);
                } else if (frame.kind == FrameKind.BODY_1) {
                    Body1Frame body1Frame = (Body1Frame) frame;
                    data.addACC(body1Frame.motions);
                    data.addECG(body1Frame.values);
                } else if (frame.kind == FrameKind.BODY_2) {
                    Body2Frame body2Frame = (Body2Frame) frame;
                    data.addECG(body2Frame.values);
                } else if (frame.kind == FrameKind.BODY_3) {
                    Body3Frame body3Frame = (Body3Frame) frame;
                    data.addECG(body3Frame.values);
                    // count is below 1000 after the modulo in parseFrame, so it fills the
                    // millisecond part; for example timestamp 100 and count 250 give 100250.
                    data.putData(DataKey.time, timestamp * 1000 + body3Frame.count);
                    data.setTime(timestamp * 1000 + body3Frame.count);
                    data.putData(DataKey.hr, body3Frame.offset);
                    data.addRWL(body3Frame.extraValues);
                    extra[0] = body3Frame.tag;
                } else if (frame.kind == FrameKind.END) {
                    EndFrame endFrame = (EndFrame) frame;
                    extra[1] = endFrame.marker;
                    data.index = ByteUtils.byte2UnsignedInt(extra);
                    int crc16_fw = CRC16.crc16(data.rawContent);
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
                    // A package whose CRC does not match is still returned, but with finished
                    // false, so receiveData answers with operate 0x01.
                    data.finished = (data.index == crc16_fw);

                    fillMissingIndices(data, packages);
                }
            }
        }

        public final byte[] copyRange(byte[] original, int from, int length) {
            byte[] bytes = new byte[length];
            // System.arraycopy throws IndexOutOfBoundsException if from + length exceeds the
            // source length; the callers stay within the 20-byte frame.
            System.arraycopy(original, from, bytes, 0, length);
            return bytes;
        }

        public final Frame parseFrame(Device device, byte[] bytes) {
            // Only 20-byte notifications are parsed; anything else returns null before the retry
            // timer is touched.
            if (bytes == null || bytes.length != 20) return null;
            Frame frame = null;
            // Any valid-length frame cancels the pending retry. For sequences below 30, a new
            // timer then asks for the following sequence if it does not arrive within 500 ms.
            handler.removeMessages(RETRY_WHAT);
            if (bytes[1] < 30) {
                sendRetry(handler, device, bytes[1] + 1, 0);
            }
            if (bytes[1] == 0) {
                frame = new HeaderFrame();
                frame.header = bytes;
                // Data bytes 2..19 (18 bytes); bytes 0 and 1 hold the length and the sequence
                // number.
                frame.payload = copyRange(bytes, 2, 18);
                frame.length = bytes[0];
                frame.sequence = bytes[1];

                HeaderFrame headerFrame = (HeaderFrame) frame;
                headerFrame.timestamp = TimeUtils.bytes2Time(bytes[2], bytes[3], bytes[4], bytes[5]);
                headerFrame.flag1 = (bytes[6] & 1) == 1;//是否贴合
                headerFrame.flag2 = (bytes[6] & 2) == 2;
                headerFrame.values = new int[5];
                for (int i = 0; i < headerFrame.values.length; i++) {
                    // Five big-endian unsigned 16-bit values from bytes 7..16; for i = 4 they come
                    // from bytes 15 and 16.
                    int values = (bytes[7 + i * 2] & 0xFF) << 8 | ((bytes[8 + i * 2] & 0xFF));//R峰处的RR间距
                    headerFrame.values[i] = values;
                }
                // Bytes 17..19 hold one Motion sample, so header data fills all 20 bytes.
                headerFrame.motion = new Motion(bytes[17], bytes[18], bytes[19]);
                return headerFrame;
            } else if (bytes[1] == 1) {
                frame = new Body1Frame();
                frame.header = bytes;
                frame.payload = copyRange(bytes, 2, 18);
                frame.length = bytes[0];
                frame.sequence = bytes[1];
                Body1Frame body1Frame = ((Body1Frame) frame);
                body1Frame.motions = new Motion[4];
                // Four 3-byte Motion samples fill bytes 2..13; for i = 3 they are bytes 11, 12 and
                // 13.
                for (int i = 0; i < body1Frame.motions.length; i++) {
                    body1Frame.motions[i] = new Motion(bytes[2 + i * 3], bytes[3 + i * 3], bytes[4 + i * 3]);
                }
                body1Frame.values = new int[3];
                // Three 16-bit values fill the remaining bytes 14..19.
                for (int i = 0, j = 14; i < body1Frame.values.length; i++, j = j + 2) {
                    int values = ByteConverter.bytes2Int(bytes[j], bytes[j + 1]);
                    body1Frame.values[i] = values;
                }
                return body1Frame;
            } else if (2 <= bytes[1] && bytes[1] <= 28) {
                frame = new Body2Frame();
                frame.header = bytes;
                frame.payload = copyRange(bytes, 2, 18);
                frame.length = bytes[0];
                frame.sequence = bytes[1];
                Body2Frame body2Frame = ((Body2Frame) frame);
                body2Frame.values = new int[9];
                // Nine 16-bit values fill bytes 2..19 for each sequence from 2 to 28.
                for (int i = 0, j = 2; i < body2Frame.values.length; i++, j = j + 2) {
                    int values = ByteConverter.bytes2Int(bytes[j], bytes[j + 1]);
                    body2Frame.values[i] = values;
                }
                return body2Frame;
            } else if (bytes[1] == 29) {
                frame = new Body3Frame();
                frame.header = bytes;
                // The payload takes bytes 2..18 only (17 bytes), leaving out byte 19, the tag.
                frame.payload = copyRange(bytes, 2, 17);
                frame.length = bytes[0];
                frame.sequence = bytes[1];
                Body3Frame body3Frame = ((Body3Frame) frame);
                body3Frame.values = new int[4];
                for (int i = 0, j = 2; i < body3Frame.values.length; i++, j = j + 2) {
                    int values = ByteConverter.bytes2Int(bytes[j], bytes[j + 1]);
                    body3Frame.values[i] = values;
                }
                // 采样计数器，精确到毫秒
                body3Frame.count = ByteUtils.byte2UnsignedInt(bytes[10], bytes[11]) % 1000;

                // Stored as offset and later written to the buffer under DataKey.hr.
                body3Frame.offset = ByteUtils.byte2UnsignedInt(bytes[12], bytes[13]);

                body3Frame.extraValues = new int[]{-1, -1, -1, -1, -1};
                for (int i = 0; i < body3Frame.extraValues.length; i++) {
                    int value = bytes[i + 14] & 0xFF;
                    // Sign-extends the marker to the int -1, so each of bytes 14..18 becomes
                    // 0..254 or -1.
                    if (value == 0xFF) value = 0xFFFFFFFF;// 0xFF 表示无效值，记为 -1
                    body3Frame.extraValues[i] = value;
                }
                // 与尾包的记号一起组成 CRC 校验值
                body3Frame.tag = bytes[19];
                return body3Frame;
            } else if (bytes[1] == 30) {
                frame = new EndFrame();
                frame.header = bytes;
                frame.length = bytes[0];
                frame.sequence = bytes[1];
                EndFrame endFrame = ((EndFrame) frame);
                // Only the marker is read from the end frame, and no payload is set.
                endFrame.marker = bytes[2];
                return endFrame;
            }
            // Sequence numbers outside 0..30 reach this line with frame still null, so assemble
            // ignores them.
            return frame;
        }

    }

}
