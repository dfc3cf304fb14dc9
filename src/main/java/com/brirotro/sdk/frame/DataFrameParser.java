/*
 * Reassembles 20-byte device frames into one SampleBuffer per record, and drives the re-request
 * and resync replies for that record. receiveData passes each chunk to FrameHandler.collectFrame.
 * collectFrame decodes the chunk by its sequence byte (0 header, 1 and 2 motion bodies, 3 to 0x10
 * ECG bodies, 0x11 end) and keeps it in the shared packages list until an end frame arrives.
 * applyPackages then sorts the frames, fills time, flags, heart rate, value arrays, motion and ECG
 * data, and compares the end frame's 16-bit value with a CRC16 of the collected payloads. Each
 * decoded frame also arms a main-looper timer that re-requests the next sequence if it is late,
 * and falls back to a resync command after three tries.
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
import com.brirotro.sdk.packet.PacketFrameV9;
import com.brirotro.sdk.packet.PacketFrameV9.FrameKind;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DataFrameParser implements DataReceiver {

    /**
     * One FrameHandler per parser, so every device fed through this parser shares a single frame
     * list and a single retry timer.
     */
    public FrameHandler frameHandler = new FrameHandler();


    /**
     * Nothing is reported or answered until an end frame completes a record. A buffer that passed
     * the CRC check goes to the listener under the key "data" and is answered with operate 0x00
     * and subN 0xff, the same command the retry handler sends to resync. A failed buffer is
     * answered with operate 0x01 and subN 0xff. The listener may be null; the reply is still sent.
     */
    @Override
    public void receiveData(final Device device, final byte[] data, final DataReceiveListener receiveData) {

        SampleBuffer sampleBuffer = frameHandler.collectFrame(device, data);
        if (sampleBuffer != null) {
            if (sampleBuffer.finished) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", sampleBuffer);
                if (receiveData != null) {
                    receiveData.onReceiveData(device, map);
                }
                sendCommand(device, 0x00, 0xff, 3000);
            } else {
                sendCommand(device, 0x01, 0xff, 3000);
            }

        }
    }

    /**
     * Reads the pair as an unsigned value with highByte first. Only when highByte is 32 or more
     * does the result turn negative: it becomes the value parsed from "3FFF", minus u, plus one,
     * negated. Bits of highByte above 32 are not masked, so only this threshold decides the sign.
     */
    public final int toSignedValue(byte highByte, byte lowByte) {
        int u = ByteUtils.byte2UnsignedInt(highByte, lowByte);
        int high = ByteUtils.toUnsignedInt(highByte);
        if (high >= 32) {
            u = (ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF")) - u + 1) * -1;
        }
        return u;
    }


    /**
     * Message code of the retry timer. Both sendRequestDelayed and decodeFrame remove queued
     * messages with this code, so at most one retry waits per handler.
     */
    public static final int RETRY_WHAT = 10024;

    /**
     * Same fixed 500 ms delay that decodeFrame uses when it arms the first retry.
     */
    public void sendRequest(Handler mHandler, Device device, int subN, int count) {
        sendRequestDelayed(mHandler, device, subN, count, 500);
    }

    /**
     * Device travels in the Bundle as a Serializable, so it must be serializable. Earlier
     * RETRY_WHAT messages are removed first, so a new request replaces a pending retry rather than
     * adding one.
     */
    public void sendRequestDelayed(Handler mHandler, Device device, int subN, int count, int timeoutMillis) {
        Message msgMissingData = Message.obtain();
        msgMissingData.what = RETRY_WHAT;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        msgMissingData.setData(bundle);
        mHandler.removeMessages(RETRY_WHAT);
        mHandler.sendMessageDelayed(msgMissingData, timeoutMillis);
    }


    /**
     * Owns the frames of the record being assembled and the retry Handler. The Handler is bound to
     * the main Looper with this object as its callback, so handleMessage runs on the main thread.
     */
    public class FrameHandler implements Handler.Callback {
        /**
         * Frames of the current record in arrival order. Cleared when a header finds leftovers and
         * after an end frame is assembled.
         */
        public ArrayList<PacketFrameV9.Frame> packages = new ArrayList<>();
        public Handler handler;

        public FrameHandler() {
            handler = new Handler(Looper.getMainLooper(), this);
        }

        /**
         * decodeFrame arms this with count 0. Each timeout re-requests frame subN and re-arms with
         * count+1, so requests go out at counts 0, 1 and 2, and the timeout carrying count 3 sends
         * the resync command instead. Any 20-byte frame arriving in between cancels the chain.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RETRY_WHAT) {
                Bundle bundle = msg.getData();
                Device device = (Device) bundle.getSerializable("device");
                int subN = bundle.getInt("subN");
                int count = bundle.getInt("count");
                int timeoutMillis = bundle.getInt("timeoutMillis");
                if (count < 3) {  //最多尝试3次
                    sendCommand(device, 0x01, subN, timeoutMillis);
                    sendRequestDelayed(handler, device, subN, count + 1, timeoutMillis);
                } else { //重新同步
                    sendCommand(device, 0x00, 0xff, 3000);
                }

            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        /**
         * Returns null for undecodable data and for every frame except the end frame. Frames that
         * arrive before any header stay in the list until a header clears them or an end frame
         * assembles them.
         */
        public SampleBuffer collectFrame(Device device, byte[] data) {
            PacketFrameV9.Frame frame = decodeFrame(device, data);
            if (frame == null) {
                return null;
            }
            // A header while frames are still pending means the previous record never reached its
            // end frame, so those frames are dropped.
            if (frame.kind == FrameKind.HEADER) {
                if (!ListUtils.isEmpty(packages)) { //有未处理的数据
                    //异常清空
                    packages.clear();
                }
            }

            packages.add(frame);
            if (frame.kind == FrameKind.END) {
                // Device identity and magnification are set before applyPackages, so the returned
                // buffer carries them along with the decoded data.
                SampleBuffer sampleBuffer = new SampleBuffer();
                sampleBuffer.deviceID = device.getId();
                sampleBuffer.deviceSN = device.getSn();
                sampleBuffer.deviceName = device.getName();
                sampleBuffer.deviceModel = device.getModel();
                sampleBuffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                applyPackages(packages, sampleBuffer);
                packages.clear();
                return sampleBuffer;
            }
            return null;
        }

        /**
         * Needs list sorted by ascending sequence, which applyPackages does first. Walks n from 0
         * to 18 with a cursor into the list and records each n the cursor does not match. For
         * sequences 0, 1, 3: n=0 and n=1 match, n=2 meets 3 and is recorded, n=3 matches.
         */
        public final void recordMissingPackages(SampleBuffer sampleBuffer, ArrayList<PacketFrameV9.Frame> list) {
            sampleBuffer.values = new ArrayList<>();
            for (int n = 0, seqN = 0; n < 19; n++) {
                if (seqN < list.size() && n == list.get(seqN).sequence) {
                    seqN++;
                } else {
                    sampleBuffer.values.add(n); //记录丢失的序号
                }
            }

        }

        /**
         * Sorting by sequence puts the header before body 1, so hr[0] is set before hr is read. It
         * also joins ECG bytes in sequence order and leaves the end frame, sequence 0x11, last.
         */
        public final void applyPackages(ArrayList<PacketFrameV9.Frame> list, SampleBuffer sampleBuffer) {
            Collections.sort(list, new Comparator<PacketFrameV9.Frame>() {
                @Override
                public int compare(PacketFrameV9.Frame frame, PacketFrameV9.Frame t1) {
                    return frame.sequence - t1.sequence;
                }
            });
            // Heart rate bytes: hr[0] comes from the header tag and hr[1] from the body-1 tag.
            byte[] hr = new byte[2];
            // ECG bytes gathered from the body-3 frames and the end frame.
            byte[] full = new byte[0];
            for (PacketFrameV9.Frame frame : list) {
                sampleBuffer.appendExtraContent(frame.header);
                sampleBuffer.appendRawContent(frame.payload);
                if (frame.kind == FrameKind.HEADER) {
                    final PacketFrameV9.HeaderFrame headerFrame = (PacketFrameV9.HeaderFrame) frame;
                    // Whole timestamp scaled by 1000 plus endTimestamp, which decodeFrame kept
                    // below 1000. Timestamp 5 with endTimestamp 250 gives 5250.
                    long time = headerFrame.timestamp * 1000L + headerFrame.endTimestamp;
                    sampleBuffer.putData(DataType.DataKey.time, time);
                    sampleBuffer.putData(DataType.DataKey.leadOn, headerFrame.flag1);
                    sampleBuffer.putData(DataType.DataKey.activity, headerFrame.flag2);
                    sampleBuffer.setTime(time);
                    sampleBuffer.addRRI(headerFrame.values);
                    hr[0] = headerFrame.tag;

                } else if (frame.kind == FrameKind.BODY_1) {
                    final PacketFrameV9.Body1Frame body1Frame = (PacketFrameV9.Body1Frame) frame;
                    hr[1] = body1Frame.tag;
                    // Combined by ByteUtils.byte2UnsignedInt from the header tag and the body-1
                    // tag. If body 1 is missing, no hr value is stored.
                    sampleBuffer.putData(DataType.DataKey.hr, ByteUtils.byte2UnsignedInt(hr));
                    sampleBuffer.addRWL(body1Frame.values);
                    sampleBuffer.addACC(body1Frame.motions);

                } else if (frame.kind == FrameKind.BODY_2) {
                    final PacketFrameV9.Body2Frame body2Frame = (PacketFrameV9.Body2Frame) frame;
                    sampleBuffer.addACC(body2Frame.motions);

                } else if (frame.kind == FrameKind.BODY_3) {
                    final PacketFrameV9.Body3Frame body3Frame = (PacketFrameV9.Body3Frame) frame;
                    // Each body-3 frame adds 18 bytes. With all 14 of them (sequences 3 to 0x10)
                    // plus the end frame's 4, full holds 256 bytes.
                    full = ArrayUtils.contact(full, body3Frame.data);
                } else if (frame.kind == FrameKind.END) {
                    final PacketFrameV9.EndFrame endFrame = (PacketFrameV9.EndFrame) frame;
                    full = ArrayUtils.contact(full, endFrame.data);
                    // Bytes 6–7 of the end frame, which the check below treats as the expected
                    // CRC.
                    sampleBuffer.index = endFrame.count;
                    // Two bytes per sample, so 256 bytes give 128 samples. An odd trailing byte is
                    // dropped.
                    int[] ecg = new int[full.length / 2];
                    for (int i = 0; i < ecg.length; i++) {
                        ecg[i] = ByteConverter.combineBytes(full[i * 2], full[i * 2 + 1]);
                    }
                    sampleBuffer.putData(DataType.DataKey.ecg, ecg);
                    // rawContent holds the payloads appended above. The end frame's payload stops
                    // before bytes 6–7, so the expected value is not part of its own checksum.
                    int crc16_fw = CRC16.crc16(sampleBuffer.rawContent);
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
                    // Only an exact match marks the record finished. receiveData uses this flag to
                    // pick its reply.
                    sampleBuffer.finished = sampleBuffer.index == crc16_fw;
                    // Runs while handling the end frame, after the sort, so the missing-sequence
                    // scan sees the list in order.
                    recordMissingPackages(sampleBuffer, list);
                }
            }


        }

        /**
         * Throws if offset+len passes the end of data. Callers pass 20-byte frames with offset 2
         * and length 18 or 4.
         */
        public final byte[] copyBytes(byte[] data, int offset, int len) {
            byte[] tmp = new byte[len];
            System.arraycopy(data, offset, tmp, 0, tmp.length);
            return tmp;
        }

        public final PacketFrameV9.Frame decodeFrame(Device device, byte[] data) {
            // Any other length is ignored entirely and leaves a pending retry running.
            if (data == null || data.length != 20) {
                return null;
            }

            // A frame of the right length cancels the pending retry, even one whose sequence is
            // not decoded below.
            handler.removeMessages(RETRY_WHAT);
            // Arms a 500 ms re-request for the next sequence. The end frame, 0x11, arms nothing,
            // so the chain stops there.
            if (data[1] < 0x11) {
                sendRequestDelayed(handler, device, data[1] + 1, 0, 500);
            }
            if (data[1] == 0x00) {
                //数据包0
                PacketFrameV9.HeaderFrame headerFrame = new PacketFrameV9.HeaderFrame();
                // header keeps the caller's array itself; payload is a separate copy of bytes
                // 2–19.
                headerFrame.header = data;
                headerFrame.payload = copyBytes(data, 2, 18);
                // Length byte is stored but not checked against the frame size.
                headerFrame.length = data[0];
                headerFrame.sequence = data[1];

                headerFrame.timestamp = TimeUtils.bytes2Time(data[2], data[3], data[4], data[5]);
                headerFrame.endTimestamp = ByteUtils.byte2UnsignedInt(data[6], data[7]) % 1000;
                headerFrame.flag1 = (data[8] & (1 << 0)) == 1 << 0;  //+ bit0 : 电极贴附状态，规定为1时，电极贴附良好
                headerFrame.flag2 = (data[8] & (1 << 1)) == 1 << 1;  //+ bit1 : 当前72s内是否有体动 (运动指数和姿态指数><更新)
                //bit11 ~ bit2 reserve
                headerFrame.values = new int[5];
                for (int n = 0; n < headerFrame.values.length; n++) {
                    // Five big-endian values from bytes 9–18. Bytes 0x03, 0x20 give 800.
                    headerFrame.values[n] = (0xff & data[9 + n * 2]) << 8 | (0xff & data[9 + n * 2 + 1]);
                }
                // Last byte is the first half of heart rate, paired with body 1's tag in
                // applyPackages.
                headerFrame.tag = data[19];
                return headerFrame;
            }

            if (data[1] == 0x01) {
                //数据包1
                PacketFrameV9.Body1Frame body1Frame = new PacketFrameV9.Body1Frame();
                body1Frame.header = data;
                body1Frame.payload = copyBytes(data, 2, 18);
                body1Frame.length = data[0];
                body1Frame.sequence = data[1];

                // Second half of heart rate.
                body1Frame.tag = data[2];
                body1Frame.values = new int[5];
                for (int n = 0; n < body1Frame.values.length; n++) {
                    body1Frame.values[n] = 0xff & data[3 + n];
                    // Byte 255 is stored as -1 rather than as a reading.
                    if (body1Frame.values[n] == 255) {
                        body1Frame.values[n] = -1;
                    }
                }

                body1Frame.motions = new Motion[2];
                for (int i = 0; i < body1Frame.motions.length; i++) {
                    // Two motions from bytes 8–19, six bytes each. Each axis is a low byte
                    // followed by a high byte, passed to toSignedValue as high, low.
                    int x = DataFrameParser.this.toSignedValue(data[9 + i * 6], data[8 + i * 6]);
                    int y = DataFrameParser.this.toSignedValue(data[11 + i * 6], data[10 + i * 6]);
                    int z = DataFrameParser.this.toSignedValue(data[13 + i * 6], data[12 + i * 6]);
                    body1Frame.motions[i] = new Motion(x, y, z);
                }
                return body1Frame;
            }

            if (data[1] == 0x02) {
                //数据包2
                PacketFrameV9.Body2Frame body2Frame = new PacketFrameV9.Body2Frame();
                body2Frame.header = data;
                body2Frame.payload = copyBytes(data, 2, 18);
                body2Frame.length = data[0];
                body2Frame.sequence = data[1];

                body2Frame.motions = new Motion[3];
                for (int i = 0; i < body2Frame.motions.length; i++) {
                    // Three motions fill bytes 2–19 with the same low-then-high axis layout as
                    // body 1.
                    int x = DataFrameParser.this.toSignedValue(data[3 + i * 6], data[2 + i * 6]);
                    int y = DataFrameParser.this.toSignedValue(data[5 + i * 6], data[4 + i * 6]);
                    int z = DataFrameParser.this.toSignedValue(data[7 + i * 6], data[6 + i * 6]);
                    body2Frame.motions[i] = new Motion(x, y, z);
                }
                return body2Frame;
            }

            // Sequences 3 to 0x10 carry only raw ECG bytes.
            if (3 <= data[1] && data[1] <= 0x10) {

                PacketFrameV9.Body3Frame body3Frame = new PacketFrameV9.Body3Frame();
                body3Frame.header = data;
                body3Frame.payload = copyBytes(data, 2, 18);
                body3Frame.length = data[0];
                body3Frame.sequence = data[1];

                // Separate copy of bytes 2–19, the same range as payload.
                body3Frame.data = new byte[18];
                System.arraycopy(data, 2, body3Frame.data, 0, body3Frame.data.length);


                return body3Frame;
            }

            if (data[1] == 0x11) {

                PacketFrameV9.EndFrame endFrame = new PacketFrameV9.EndFrame();
                endFrame.header = data;
                // payload and data both cover bytes 2–5 only.
                endFrame.payload = copyBytes(data, 2, 4);
                endFrame.length = data[0];
                endFrame.sequence = data[1];

                endFrame.data = new byte[4];
                System.arraycopy(data, 2, endFrame.data, 0, endFrame.data.length);
                // Unsigned value of bytes 6–7; bytes 8–19 are not read.
                endFrame.count = ByteUtils.byte2UnsignedInt(data[6], data[7]);
                return endFrame;
            }
            // Sequences above 0x11 and negative sequence bytes fall through to null.
            return null;
        }
    }

    /**
     * A null device is ignored. Otherwise the call is passed straight to AckHandler with a
     * DefaultCallback.
     */
    public void sendCommand(Device device, int operate, int subN, int timeoutMillis) {
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }
}
