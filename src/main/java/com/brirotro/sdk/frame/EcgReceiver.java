/*
 * Reassembles groups of fixed 20-byte device frames into one SampleBuffer, checks it, acknowledges
 * it and hands it to a listener. receiveData passes each frame to the inner PacketAssembler, which
 * decodes it by its sequence byte and keeps it in a shared list. When the END frame arrives, the
 * assembler sorts the list and merges header fields, motion samples and ECG bytes into a buffer
 * whose CRC16 is compared with the two tag bytes. Each 20-byte frame with a sequence byte below
 * the END value arms a 500 ms timer on a main-looper Handler. If no later frame cancels it, the
 * handler asks for that sequence up to three times and then sends a closing command through
 * sendCommand.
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
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.packet.PacketFrameV6;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EcgReceiver implements DataReceiver {

    /**
     * Keeps the frame list between calls, so one group may arrive over many receiveData calls. Its
     * Handler is bound to the main looper, so retry timeouts run on the main thread.
     */
    public PacketAssembler assembler = new PacketAssembler();

    static {
        // Runs once when the class is initialized, before any receiver is built.
        HeartRateDetector.reset();
    }

    @Override
    public void receiveData(Device device, byte[] data, DataReceiveListener listener) {
        // Returns null until an END frame completes a group, so the frames before it send no
        // command here.
        SampleBuffer sampleBuffer = assembler.parseFrame(device, data);
        if (sampleBuffer != null) {
            // finished is true only when the CRC16 of the merged payloads equals the value built
            // from the two tag bytes. Only then does the listener get the buffer, under the key
            // data. A mismatch sends operate 1 with 0xFF instead, and the buffer is dropped.
            if (sampleBuffer.finished) {
                Map<String, Object> params = new HashMap<>();
                params.put("data", sampleBuffer);
                if (listener != null) {
                    listener.onReceiveData(device, params);
                }
                sendCommand(device, 0, 0xFF, 3000);
            } else {
                sendCommand(device, 1, 0xFF, 3000);
            }
        }
    }

    /**
     * Shared state is the packages list, which parseFrame fills and clears, and the handler, whose
     * single pending MESSAGE_WHAT message is the retry timer for the next expected sequence.
     */
    public class PacketAssembler implements Handler.Callback {

        public ArrayList<PacketFrameV6.Frame> packages = new ArrayList<>();
        public Handler handler;


        public PacketAssembler() {
            this.handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // count is the number of resend requests already sent for subN. With 500 ms timeouts,
            // requests go out at about 500, 1000 and 1500 ms. The firing at about 2000 ms carries
            // count 3, sends operate 0 with 0xFF and arms nothing more.
            if (msg.what == MESSAGE_WHAT) {
                Bundle bundle = msg.getData();
                Device device = (Device) bundle.getSerializable("device");
                int subN = bundle.getInt("subN");
                int count = bundle.getInt("count");
                int timeoutMillis = bundle.getInt("timeoutMillis");
                if (count < 3) {
                    sendCommand(device, 1, subN, timeoutMillis);
                    sendRequest(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendCommand(device, 0, 0xFF, 3000);
                }
            }
            // Returning false means the message is not marked as fully handled, so
            // Handler.handleMessage also runs.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer parseFrame(Device device, byte[] frame) {
            PacketFrameV6.Frame frameBean = decodeFrame(device, frame);
            if (frameBean != null) {
                // A HEADER frame starts a new group, so leftovers of an earlier group that never
                // reached END are discarded.
                if (frameBean.kind == PacketFrameV6.FrameKind.HEADER && !ListUtils.isEmpty(packages)) {
                    packages.clear();
                }
                packages.add(frameBean);
                // The buffer is built only on END. processPackages sorts this same list in place,
                // and the clear afterwards lets the next group start empty.
                if (frameBean.kind == PacketFrameV6.FrameKind.END) {
                    SampleBuffer data = new SampleBuffer();
                    data.deviceID = device.getId();
                    data.deviceSN = device.getSn();
                    data.deviceName = device.getName();
                    data.deviceModel = device.getModel();
                    data.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                    processPackages(packages, data);
                    packages.clear();
                    return data;
                }
            }
            return null;
        }

        // Records every sequence number from 0 to 16 that is absent from the sorted packages.
        public final void collectMissingIds(SampleBuffer data, ArrayList<PacketFrameV6.Frame> packages) {
            int sequence;
            // Walks the ids and the sorted list together: a match advances the list pointer, while
            // a gap records the id and keeps the pointer. For sequences 0, 1, 3, 4, id 2 meets 3
            // and is recorded, then 3 matches. A repeated sequence holds the pointer on the
            // repeat, so each later id is recorded. Once the list runs out, every remaining id is
            // recorded.
            int expectedId = 0;
            int packageIndex = 0;
            // data.values is replaced, not appended to.
            data.values = new ArrayList<>();
            for (; expectedId < 17; ++expectedId) {
                if (packageIndex >= packages.size()) {
                    data.values.add(expectedId);
                    continue;
                }
                sequence = packages.get(packageIndex).sequence;
                if (expectedId == sequence) {
                    ++packageIndex;
                } else {
                    data.values.add(expectedId);
                }
            }
        }

        public final void processPackages(ArrayList<PacketFrameV6.Frame> packages, SampleBuffer data) {
            // Sorting by sequence puts payloads and ECG bytes in joining order, whatever order the
            // frames arrived in. Sequences come from one byte, so the subtraction cannot overflow.
            Collections.sort(packages, new Comparator<PacketFrameV6.Frame>() {
                @Override
                public int compare(PacketFrameV6.Frame lhs, PacketFrameV6.Frame rhs) {
                    return lhs.sequence - rhs.sequence;
                }
            });
            byte[] crcReceived = new byte[2];
            byte[] ecgReceived = new byte[0];

            // Every frame adds its full 20 bytes to the extra content and its payload to the raw
            // content before its own fields are read. At END, the raw content therefore already
            // holds END's two payload bytes.
            for (PacketFrameV6.Frame frame : packages) {
                data.appendExtraContent(frame.header);
                data.appendRawContent(frame.payload);
                if (frame.kind == PacketFrameV6.FrameKind.HEADER) {
                    PacketFrameV6.HeaderFrame headerFrame = (PacketFrameV6.HeaderFrame) frame;
                    // For timestamp 100 and endTimestamp 234, the time is 100 * 1000 + 234 =
                    // 100234.
                    data.putData(DataType.DataKey.time, headerFrame.timestamp * 1000L + headerFrame.endTimestamp);
                    data.setTime(headerFrame.timestamp * 1000L + headerFrame.endTimestamp);
                    data.putData(DataType.DataKey.leadOn, headerFrame.flag1);
                    data.putData(DataType.DataKey.activity, headerFrame.flag2);
                    data.addRRI(headerFrame.values);
                    data.addRWL(headerFrame.values2);
                } else if (frame.kind == PacketFrameV6.FrameKind.BODY_1) {
                    PacketFrameV6.Body1Frame body1Frame = (PacketFrameV6.Body1Frame) frame;
                    data.addRWL(body1Frame.values);
                    data.putData(DataType.DataKey.hr, body1Frame.count);
                    data.addACC(body1Frame.motions);
                } else if (frame.kind == PacketFrameV6.FrameKind.BODY_2) {
                    PacketFrameV6.Body2Frame body2Frame = (PacketFrameV6.Body2Frame) frame;
                    data.addACC(body2Frame.motions);
                    // ECG bytes come from BODY_2 (15), each BODY_3 (18) and BODY_4 (17). With
                    // sequences 2 to 29 all present, that is 15 + 26 * 18 + 17 = 500 bytes.
                    ecgReceived = ArrayUtils.addAll(ecgReceived, body2Frame.data);
                } else if (frame.kind == PacketFrameV6.FrameKind.BODY_3) {
                    PacketFrameV6.Body3Frame body3Frame = (PacketFrameV6.Body3Frame) frame;
                    ecgReceived = ArrayUtils.addAll(ecgReceived, body3Frame.data);
                } else if (frame.kind == PacketFrameV6.FrameKind.BODY_4) {
                    PacketFrameV6.Body4Frame body4Frame = (PacketFrameV6.Body4Frame) frame;
                    ecgReceived = ArrayUtils.addAll(ecgReceived, body4Frame.data);
                    // The tag bytes of BODY_4 and END together form the expected CRC, and a
                    // missing BODY_4 leaves its slot at 0.
                    crcReceived[0] = body4Frame.tag;
                } else if (frame.kind == PacketFrameV6.FrameKind.END) {
                    PacketFrameV6.EndFrame endFrame = (PacketFrameV6.EndFrame) frame;
                    crcReceived[1] = endFrame.tag;
                    // Each byte pair gives one sample, so 500 bytes give 250 values, and an odd
                    // last byte is left out.
                    int[] ecg = new int[ecgReceived.length / 2];
                    for (int i = 0; i < ecg.length; i++) {
                        ecg[i] = ByteConverter.toEcgValue(ecgReceived[2 * i], ecgReceived[2 * i + 1]);
                    }
                    data.putData(DataType.DataKey.ecg, ecg);
                    data.index = ByteUtils.byte2UnsignedInt(crcReceived[0], crcReceived[1]);
                    int crc16 = CRC16.crc16(data.rawContent);
                    LogUtils.d("crc16_fw = " + crc16 + ", hexString = 0x" + Integer.toHexString(crc16).toUpperCase());
                    // finished is the only success signal receiveData reads. The missing-id list
                    // is filled either way.
                    data.finished = (data.index == crc16);
                    collectMissingIds(data, packages);
                }
            }
        }

        /**
         * Throws if start plus len runs past src. Every call here stays within the 20-byte frame.
         */
        public final byte[] copyRange(byte[] src, int start, int len) {
            byte[] byteArray = new byte[len];
            System.arraycopy(src, start, byteArray, 0, len);
            return byteArray;
        }


        public final PacketFrameV6.Frame decodeFrame(Device device, byte[] frame) {
            // Frames of any other length return null before the retry timer is touched.
            if (frame == null || frame.length != 20) {
                return null;
            }
            // Any 20-byte frame cancels the pending timer. The END sequence arms no new one, so a
            // completed group stops the retries.
            handler.removeMessages(MESSAGE_WHAT);
            // For sequences 0 to 29 a request for the next sequence is armed. If that frame has
            // not come within 500 ms, handleMessage asks for it again, up to three times.
            if (frame[1] < 0x1E) {
                sendRequest(handler, device, frame[1] + 1, 0, 500);
            }
            if (frame[1] == 0) {
                PacketFrameV6.HeaderFrame result = new PacketFrameV6.HeaderFrame();
                result.header = frame;
                result.payload = copyRange(result.header, 2, 18);
                result.length = frame[0];
                result.sequence = frame[1];
                result.timestamp = TimeUtils.bytes2Time(frame[2], frame[3], frame[4], frame[5]);
                // Only the remainder modulo 1000 is kept, so 1234 becomes 234.
                result.endTimestamp = ByteUtils.byte2UnsignedInt(frame[6], frame[7]) % 1000;
                result.flag1 = (frame[8] & 1) == 1;
                result.flag2 = (frame[8] & 2) == 2;
                result.values = new int[5];
                // Five big-endian unsigned 16-bit values sit at offsets 9, 11, 13, 15 and 17,
                // ending at byte 18.
                for (int i = 0, offset = 9; i < result.values.length; i++, offset += 2) {
                    result.values[i] = ((frame[offset] & 0b11111111) << 8) | (frame[offset + 1] & 0b11111111);
                }
                result.values2 = new int[1];
                for (int i = 0; i < result.values2.length; i++) {
                    // 255 in byte 19 becomes -1. Other values stay 0 to 254.
                    int value = 255 & frame[19 + i];
                    if (value == 255) {
                        value = -1;
                    }
                    result.values2[i] = value;
                }
                return result;
            } else if (frame[1] == 1) {
                PacketFrameV6.Body1Frame result = new PacketFrameV6.Body1Frame();
                result.header = frame;
                result.payload = copyRange(result.header, 2, 18);
                result.length = frame[0];
                result.sequence = frame[1];
                result.values = new int[1];
                for (int i = 0; i < result.values.length; i++) {
                    // Same rule for byte 2: 255 becomes -1.
                    int value = 255 & frame[2 + i];
                    if (value == 255) {
                        value = -1;
                    }
                    result.values[i] = value;
                }
                // Bytes 3 to 5 of this frame are not read.
                result.count = ByteUtils.byte2UnsignedInt(frame[6], frame[7]);
                result.motions = new Motion[4];
                for (int i = 0; i < result.motions.length; i++) {
                    // Four three-byte motions start at offsets 8, 11, 14 and 17, ending at byte
                    // 19.
                    int offset = i * 3 + 8;
                    result.motions[i] = new Motion(frame[offset], frame[offset + 1], frame[offset + 2]);
                }
                return result;
            } else if (2 == frame[1]) {
                PacketFrameV6.Body2Frame result = new PacketFrameV6.Body2Frame();
                result.header = frame;
                result.payload = copyRange(result.header, 2, 18);
                result.length = frame[0];
                result.sequence = frame[1];
                // One motion comes from bytes 2 to 4, then 15 ECG bytes from bytes 5 to 19.
                result.motions = new Motion[]{new Motion(frame[2], frame[3], frame[4])};
                result.data = new byte[15];
                System.arraycopy(frame, 5, result.data, 0, result.data.length);
                return result;
            } else if (3 <= frame[1] && frame[1] <= 18 + 10) {
                PacketFrameV6.Body3Frame result = new PacketFrameV6.Body3Frame();
                result.header = frame;
                result.payload = copyRange(result.header, 2, 18);
                result.length = frame[0];
                result.sequence = frame[1];
                result.data = new byte[18];
                System.arraycopy(frame, 2, result.data, 0, result.data.length);
                return result;
            } else if (frame[1] == 0x1D) {
                PacketFrameV6.Body4Frame result = new PacketFrameV6.Body4Frame();
                result.header = frame;
                result.payload = copyRange(result.header, 2, 18);
                result.length = frame[0];
                result.sequence = frame[1];
                // Holds 17 ECG bytes from bytes 2 to 18. Byte 19 is the first tag byte.
                result.data = new byte[17];
                System.arraycopy(frame, 2, result.data, 0, result.data.length);
                result.tag = frame[19];
                return result;
            } else if (frame[1] == 0x1E) {
                PacketFrameV6.EndFrame result = new PacketFrameV6.EndFrame();
                result.header = frame;
                // The payload is bytes 2 and 3 only, and byte 2 is also the second tag byte.
                result.payload = copyRange(result.header, 2, 2);
                result.length = frame[0];
                result.sequence = frame[1];
                result.tag = frame[2];
                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * Marks the retry timer message, and handleMessage ignores any other what value.
     */
    public static final int MESSAGE_WHAT = 10024;

    public void scheduleRequest(Handler mHandler, Device device, int subN, int count) {
        // Uses the same 500 ms timeout that decodeFrame passes.
        sendRequest(mHandler, device, subN, count, 500);
    }

    public void sendRequest(Handler mHandler, Device device, int subN, int count, int timeout) {
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT;
        Bundle bundle = new Bundle();
        // The device travels in the Bundle as a Serializable and is cast back in handleMessage.
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeout);
        message.setData(bundle);
        // Removing first leaves at most one MESSAGE_WHAT message queued on this handler, so arming
        // a timer replaces any earlier one.
        mHandler.removeMessages(MESSAGE_WHAT);
        mHandler.sendMessageDelayed(message, timeout);
    }

    public void sendCommand(Device device, int operate, int subNo, int timeoutMillis) {
        // A null device sends nothing.
        if (device == null) {
            return;
        }
        boolean useProtect = true;
        DefaultCallback defaultCallback = new DefaultCallback();
        // Commands seen here are operate 0 with 0xFF after a good group or after retries run out,
        // operate 1 with 0xFF after a CRC mismatch, and operate 1 with a sequence number when that
        // frame's timer fires. Each is sent with the protect flag on and a fresh DefaultCallback.
        AckHandler.sendAckCommand(device, operate, subNo, timeoutMillis, useProtect, defaultCallback);
    }


}
