/*
 * Reassembles a device's 20-byte notification frames, numbered by sequence 0 to 30, into one
 * SampleBuffer and answers the device with ack commands. receiveData hands each raw frame to the
 * inner FrameAssembler, which parses it, drops repeated sequences and keeps frames in a list until
 * the sequence-30 end frame arrives. It then sorts and decodes them, checks a CRC16 over the
 * joined payloads and records which sequences are absent. Each 20-byte frame below sequence 30
 * also re-arms a retry on a main-looper Handler, and the retry asks the device for the next
 * sequence. The assembler's list and handler are shared state that is reused from one sample to
 * the next.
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
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.packet.PacketFrameV4;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DeviceFrameReceiver implements DataReceiver {

    /**
     * Message code for the single pending retry request, and the code that scheduleRequest,
     * parsePackage and handleMessage cancel or match.
     */
    public static final int RETRY_WHAT = 10024;
    public FrameAssembler assembler = new FrameAssembler();

    @Override
    public void receiveData(Device deviceInfo, byte[] rawData, DataReceiveListener listener) {
        // addFrame returns null until an end frame completes a sample, so no reply is sent for
        // intermediate frames.
        SampleBuffer sampleBuffer = assembler.addFrame(deviceInfo, rawData);
        if (sampleBuffer != null) {
            // finished is true only when the end frame's checksum matches the CRC16 of the
            // collected payloads. A good sample is delivered and acknowledged with operate 0. A
            // failed check sends operate 1 with subN 0xFF instead, and nothing is delivered.
            if (sampleBuffer.finished) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("data", sampleBuffer);
                listener.onReceiveData(deviceInfo, params);
                sendControl(deviceInfo, 0, 0xFF, 3000);
            } else {
                sendControl(deviceInfo, 1, 0xFF, 3000);
            }
        }
    }


    public class FrameAssembler implements Handler.Callback {

        /**
         * Frames of the sample being assembled, in arrival order. decodeFrames sorts them in
         * place, and the list is cleared when a header starts a new sample or when an end frame
         * has been decoded.
         */
        public ArrayList<PacketFrameV4.Frame> packages = new ArrayList<>();
        /**
         * Bound to the main looper with this as callback, so the retry logic in handleMessage runs
         * on the main thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper(), this);

        public Handler getHandler() {
            return handler;
        }


        public SampleBuffer addFrame(Device device, byte[] data) {
            PacketFrameV4.Frame frame = parsePackage(device, data);
            if (frame == null) return null;

            // A header frame means a new sample, so any leftovers from an unfinished one are
            // discarded first.
            if (frame.kind == PacketFrameV4.FrameKind.HEADER
                    && !ListUtils.isEmpty(packages)) packages.clear();
            for (PacketFrameV4.Frame existing : packages) {
                // A resent sequence that is already held is ignored and produces no result.
                if (existing.sequence == frame.sequence) return null;
            }
            packages.add(frame);
            if (frame.kind == PacketFrameV4.FrameKind.END) {
                // END Frame Received, decode data
                SampleBuffer sampleBuffer = new SampleBuffer();
                sampleBuffer.deviceID = device.getId();
                sampleBuffer.deviceSN = device.getSn();
                sampleBuffer.deviceName = device.getName();
                sampleBuffer.deviceModel = device.getModel();

                sampleBuffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                decodeFrames(packages, sampleBuffer);
                // Clearing after decoding lets the next sample start from an empty list even if
                // its header frame is lost.
                this.packages.clear();

                return sampleBuffer;
            }
            return null;
        }

        // collects the sequence numbers 0..29 that are missing from the sorted packages
        public final void fillMissing(SampleBuffer value, ArrayList<PacketFrameV4.Frame> packages) {
            value.values = new ArrayList<>();
            int index = 0;
            // Walks sequences 0 to 29 against the sorted list with a single cursor. For held
            // sequences 0, 1, 3, …, 30, the loop skips 0 and 1, records 2, then matches the rest,
            // giving [2]. Sequence 30 is never recorded, and repeated sequences would stall the
            // cursor, which addFrame prevents.
            for (int i = 0; i < 30; i++) {
                if (index < packages.size() && i == packages.get(index).sequence) {
                    index++;
                    continue;
                }
                value.values.add(i);
            }
        }

        public final void decodeFrames(ArrayList<PacketFrameV4.Frame> packages, SampleBuffer value) {
            // order packages by seq
            Collections.sort(packages, new Comparator<PacketFrameV4.Frame>() {
                @Override
                public int compare(PacketFrameV4.Frame o1, PacketFrameV4.Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });


            // Stays 0 if the header frame is missing, so the time then holds only the millisecond
            // part.
            long startTimestamp = 0;
            // Checksum bytes: the first comes from frame 29's tag and the second from the end
            // frame's marker. If frame 29 is absent, the first stays 0.
            byte[] bytes = new byte[2];

            for (PacketFrameV4.Frame frame : packages) {

                value.appendExtraContent(frame.header);
                value.appendRawContent(frame.payload);

                if (frame.kind == PacketFrameV4.FrameKind.HEADER) {
                    PacketFrameV4.HeaderFrame headerFrame = (PacketFrameV4.HeaderFrame) frame;
                    startTimestamp = headerFrame.timestamp;
                    value.putData(DataType.DataKey.leadOn, headerFrame.flag1);
                    value.putData(DataType.DataKey.activity, headerFrame.flag2);
                    value.addRRI(headerFrame.values);
                    value.addACC(headerFrame.motion);
                } else if (frame.kind == PacketFrameV4.FrameKind.BODY_1) {
                    PacketFrameV4.Body1Frame body1Frame = (PacketFrameV4.Body1Frame) frame;
                    value.addACC(body1Frame.motions);
                    value.addECG(body1Frame.values);
                } else if (frame.kind == PacketFrameV4.FrameKind.BODY_2) {
                    PacketFrameV4.Body2Frame body2Frame = (PacketFrameV4.Body2Frame) frame;
                    value.addECG(body2Frame.values);
                } else if (frame.kind == PacketFrameV4.FrameKind.BODY_3) {
                    PacketFrameV4.Body3Frame body3Frame = (PacketFrameV4.Body3Frame) frame;
                    value.addECG(body3Frame.values);
                    // Seconds from the header become milliseconds, plus frame 29's count, which
                    // parsePackage keeps in 0..999. For example, 1000 s with count 250 gives
                    // 1000250.
                    value.putData(DataType.DataKey.time, startTimestamp * 1000 + body3Frame.count);
                    value.setTime(startTimestamp * 1000 + body3Frame.count);
                    value.putData(DataType.DataKey.hr, body3Frame.offset);
                    value.addRWL(body3Frame.extraValues);
                    bytes[0] = body3Frame.tag;
                } else if (frame.kind == PacketFrameV4.FrameKind.END) {
                    PacketFrameV4.EndFrame endFrame = (PacketFrameV4.EndFrame) frame;
                    bytes[1] = endFrame.marker;
                    value.index = ByteUtils.byte2UnsignedInt(bytes);

                    // Computed over rawContent, which by this point holds the payloads of every
                    // frame in sequence order.
                    int crc16 = CRC16.crc16(value.rawContent);
                    LogUtils.d("crc16_fw = " + crc16 + ", hexString = 0x" + Integer.toHexString(crc16).toUpperCase());
                    value.finished = value.index == crc16;

                    fillMissing(value, packages);
                }
            }
        }

        /***********************************************************
         * Parse
         ***********************************************************/

        public final byte[] copyRange(byte[] data, int start, int count) {
            byte[] dest = new byte[count];
            System.arraycopy(data, start, dest, 0, count);
            return dest;
        }

        public final PacketFrameV4.Frame parsePackage(Device device, byte[] r) {
            PacketFrameV4.Frame frame = null;
            // Any array that is not exactly 20 bytes is ignored without touching the retry timer.
            if (r != null && r.length == 20) {

                // Any valid frame cancels the pending retry. Below sequence 30, a fresh 500 ms
                // request for the following sequence replaces it, with its retry count reset to 0.
                handler.removeMessages(RETRY_WHAT);
                if (r[1] < 30) {
                    DeviceFrameReceiver.this.requestPackets(handler, device, r[1] + 1, 0);
                }

                // The second byte selects the layout: 0 header, 1 first body, 2 to 28 plain body,
                // 29 last body, 30 end. Any other value yields null.
                if (r[1] == 0) {
                    PacketFrameV4.HeaderFrame headerFrame = new PacketFrameV4.HeaderFrame();
                    headerFrame.header = r;
                    headerFrame.payload = copyRange(r, 2, 18);

                    headerFrame.length = r[0];
                    headerFrame.sequence = r[1];
                    // Bytes 2 to 5 hold the timestamp, and bits 0 and 1 of byte 6 hold the two
                    // flags.
                    headerFrame.timestamp = TimeUtils.bytes2Time(r[2], r[3], r[4], r[5]);
                    headerFrame.flag1 = (r[6] & 1) == 1;
                    headerFrame.flag2 = (r[6] & 2) == 2;
                    headerFrame.values = new int[5];
                    for (int i = 0; i < headerFrame.values.length; i++) {
                        // Five unsigned big-endian 16-bit values from bytes 7 to 16. For example,
                        // 0x01 then 0x2C gives 300.
                        headerFrame.values[i] = ((r[i * 2 + 7] & 0xFF) << 8) | (r[i * 2 + 1 + 7] & 0xFF);
                    }
                    headerFrame.motion = new Motion(r[17], r[18], r[19]);
                    frame = headerFrame;
                } else if (r[1] == 1) {
                    PacketFrameV4.Body1Frame frame1 = new PacketFrameV4.Body1Frame();
                    frame1.header = r;
                    frame1.payload = copyRange(r, 2, 18);

                    frame1.length = r[0];
                    frame1.sequence = r[1];

                    frame1.motions = new Motion[4];
                    for (int i = 0; i < frame1.motions.length; i++) {
                        // Twelve bytes, 2 to 13, hold four three-byte motion samples. The last six
                        // bytes hold three values.
                        frame1.motions[i] = new Motion(r[2 + 3 * i], r[3 + 3 * i], r[4 + 3 * i]);
                    }
                    frame1.values = new int[3];
                    for (int i = 0; i < 3; i++) {
                        frame1.values[i] = ByteConverter.toInt(r[14 + 2 * i], r[14 + 2 * i + 1]);
                    }
                    frame = frame1;
                } else if (2 <= r[1] && r[1] <= 28) {
                    PacketFrameV4.Body2Frame frame1 = new PacketFrameV4.Body2Frame();
                    frame1.header = r;
                    frame1.payload = copyRange(r, 2, 18);

                    frame1.length = r[0];
                    frame1.sequence = r[1];

                    frame1.values = new int[9];
                    for (int i = 0; i < frame1.values.length; i++) {
                        // Nine two-byte values fill bytes 2 to 19.
                        frame1.values[i] = ByteConverter.toInt(r[2 + 2 * i], r[2 + 2 * i + 1]);
                    }
                    frame = frame1;
                } else if (r[1] == 29) {
                    PacketFrameV4.Body3Frame frame1 = new PacketFrameV4.Body3Frame();
                    frame1.header = r;
                    // The payload stops at byte 18, so the tag in byte 19 is left out of the CRC
                    // input.
                    frame1.payload = copyRange(r, 2, 17);

                    frame1.length = r[0];
                    frame1.sequence = r[1];

                    frame1.values = new int[4];
                    for (int i = 0; i < frame1.values.length; i++) {
                        frame1.values[i] = ByteConverter.toInt(r[2 + 2 * i], r[2 + 2 * i + 1]);
                    }

                    // Only the remainder below 1000 is kept. For example, a raw 1250 becomes 250.
                    frame1.count = ByteUtils.byte2UnsignedInt(r[10], r[11]) % 1000;
                    frame1.offset = ByteUtils.byte2UnsignedInt(r[12], r[13]);
                    frame1.extraValues = new int[]{-1, -1, -1, -1, -1};
                    for (int i = 0; i < frame1.extraValues.length; i++) {
                        int tmp = r[14 + i] & 0xff;
                        // A byte of 0xFF is stored as -1 rather than 255.
                        if (tmp == 0xff) tmp = -1;
                        frame1.extraValues[i] = tmp;
                    }
                    frame1.tag = r[19];
                    frame = frame1;
                } else if (r[1] == 30) {
                    PacketFrameV4.EndFrame frame1 = new PacketFrameV4.EndFrame();
                    frame1.header = r;
                    frame1.length = r[0];
                    frame1.sequence = r[1];
                    // The end frame carries no payload of its own, only the marker byte at index
                    // 2.
                    frame1.marker = r[2];
                    frame = frame1;
                }
            }
            return frame;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RETRY_WHAT) {
                Bundle data = msg.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");
                // Retry counts 0, 1 and 2 each resend request operate 1 for subN and schedule the
                // next attempt. When count 3 fires, operate 0 with 0xFF is sent and retrying
                // stops.
                if (count < 3) {
                    sendControl(device, 1, subN, timeoutMillis);
                    DeviceFrameReceiver.this.scheduleRequest(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendControl(device, 0, 0xFF, 3000);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

    }

    public void requestPackets(Handler mHandler, Device device, int subN, int count) {
        // Evaluates to 500 ms.
        int timeoutMillis = 200 * 5 / 2;
        scheduleRequest(mHandler, device, subN, count, timeoutMillis);
    }

    public void scheduleRequest(Handler mHandler, Device device, int subN, int count, int timeoutMillis) {
        Message message = Message.obtain();
        message.what = RETRY_WHAT;
        Bundle data = new Bundle();

        // The device travels in the message Bundle as a Serializable, and handleMessage casts it
        // back.
        data.putSerializable("device", device);
        data.putInt("subN", subN);
        data.putInt("count", count);
        data.putInt("timeoutMillis", timeoutMillis);

        message.setData(data);
        // Removing first keeps at most one retry pending on this handler.
        mHandler.removeMessages(RETRY_WHAT);

        mHandler.sendMessageDelayed(message, timeoutMillis);
    }

    public void sendControl(Device device, int operate, int subN, int timeoutMillis) {
        // A null device silently skips the command. This can happen if the Bundle in handleMessage
        // lacks it.
        if (device == null) return;

        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }
}
