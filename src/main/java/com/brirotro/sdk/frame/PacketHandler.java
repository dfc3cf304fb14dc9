/*
 * Reassembles one transfer of frames with sequence numbers 0 to 18 from 20-byte notifications into
 * a single SampleBuffer, then acknowledges it. receiveData passes each notification to the inner
 * assembler. The assembler decodes each notification by its sequence byte and collects the frames
 * in a shared list. When the end frame arrives, it sorts the frames, builds the record and checks
 * a CRC16 over their payloads. Each accepted frame also restarts one main-thread timer, which
 * re-requests the next expected sequence up to three times. The listener gets the record only when
 * the CRC matches, and an ack command with subN 255 is sent in both cases.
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
import com.brirotro.sdk.packet.PacketFrameV8;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PacketHandler implements DataReceiver {

    /**
     * Message code for the retry timer. scheduleRequest removes any pending message with this code
     * before posting, so at most one retry is pending per Handler.
     */
    public static final int RETRY_WHAT = 10024;

    public PacketAssembler assembler = new PacketAssembler();

    /**
     * Static bridge that lets the inner assembler reach toSignedValue. It delegates without
     * changing the arguments.
     */
    public static int decodeSigned(PacketHandler packetHandler, byte a, byte b) {
        return packetHandler.toSignedValue(a, b);
    }

    @Override
    public void receiveData(Device device, byte[] data, DataReceiveListener listener) {
        // assemble returns non-null only when a new end frame completes the set. Nothing is sent
        // for a header, body or duplicate frame.
        SampleBuffer record = assembler.assemble(device, data);
        if (record != null) {
            // finished is true only when the CRC16 computed over the payloads equals the count
            // carried in the end frame. A match sends action 0; a mismatch sends action 1 and
            // never reaches the listener.
            if (record.finished) {
                Map<String, Object> packet = new HashMap<>();
                packet.put("data", record);
                if (listener != null) {
                    listener.onReceiveData(device, packet);
                }
                sendCommand(device, 0, 255, 3000);
            } else {
                sendCommand(device, 1, 255, 3000);
            }
        }
    }

    // 14 位补码转换为有符号数
    public final int toSignedValue(byte byteHigh, byte byteLow) {
        // Bit 5 of the high byte is the sign bit of the 14-bit value. For example, a high byte of
        // 0x1F gives 31/32 = 0 and stays positive, while 0x20 gives 32/32 = 1 and is negated
        // against the 0x3FFF base.
        int value = ByteUtils.byte2UnsignedInt(byteHigh, byteLow);
        int absFlag = ByteUtils.toUnsignedInt(byteHigh) / 32;
        if (absFlag >= 1) {
            int base = ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF"));
            value = (base - value + 1) * (-1);
        }
        return value;
    }

    /**
     * Uses a fixed 500 ms delay and leaves the retry count to the caller.
     */
    public void sendRequest(android.os.Handler mHandler, final Device device, final int subN, final int count) {
        int timeoutMillis = 500;
        scheduleRequest(mHandler, device, subN, count, timeoutMillis);
    }

    public void scheduleRequest(android.os.Handler mHandler, final Device device, final int subN, final int count, final int timeoutMillis) {
        Message msg = Message.obtain();
        msg.what = RETRY_WHAT;
        Bundle bundle = new Bundle();
        // putSerializable requires Device to be Serializable. The device is restored from the
        // bundle when the timer fires.
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        msg.setData(bundle);
        mHandler.removeMessages(RETRY_WHAT);
        mHandler.sendMessageDelayed(msg, timeoutMillis);
    }

    public void sendCommand(Device device, int action, int subN, int timeoutMillis) {
        // A null device is ignored, so a retry that fires for a missing device sends nothing.
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, action, subN, timeoutMillis, true, new DefaultCallback());
    }

    /**
     * Holds the frames of the transfer in progress and owns the retry timer. It runs on the main
     * looper, so retries are delivered on the main thread.
     */
    public class PacketAssembler implements Handler.Callback {

        /**
         * Frames of the current transfer, with no two sharing a sequence number. It is reset by a
         * new header frame and after each build.
         */
        public ArrayList<PacketFrameV8.Frame> packages = new ArrayList<>();

        public Handler handler = new Handler(Looper.getMainLooper(), this);

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RETRY_WHAT) {
                Bundle bundle = msg.getData();
                Device device = (Device) bundle.getSerializable("device");
                int subN = bundle.getInt("subN");
                int count = bundle.getInt("count");
                int timeoutMillis = bundle.getInt("timeoutMillis");
                // 超时重发，最多 3 次
                if (count < 3) {
                    sendCommand(device, 1, subN, timeoutMillis);
                    scheduleRequest(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendCommand(device, 0, 255, 3000);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, as
            // Handler.Callback defines.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer assemble(Device device, byte[] data) {
            PacketFrameV8.Frame pkg = decodeFrame(device, data);
            if (pkg == null) {
                return null;
            }

            // A header frame starts a new transfer, so any leftover frames from an incomplete
            // earlier one are dropped.
            if (pkg.kind == PacketFrameV8.FrameKind.HEADER && !ListUtils.isEmpty(packages)) {
                packages.clear();
            }
            // A frame resent after a retry is kept only once.
            for (PacketFrameV8.Frame existing : packages) {
                if (existing.sequence == pkg.sequence) return null;
            }
            packages.add(pkg);

            // Only the end frame (sequence 18) triggers a build. Frames missing at that point are
            // reported later through collectMissingIndices.
            if (pkg.kind != PacketFrameV8.FrameKind.END) {
                return null;
            }

            SampleBuffer record = new SampleBuffer();
            record.deviceID = device.getId();
            record.deviceSN = device.getSn();
            record.deviceName = device.getName();
            record.deviceModel = device.getModel();
            record.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));

            buildRecord(packages, record);
            // The list is cleared after building, so a second copy of the end frame finds no
            // frames and starts nothing.
            packages.clear();

            return record;
        }

        /**
         * Needs the frames sorted by sequence with no duplicates. It walks the indices 0 to 18 and
         * records every index that has no frame. For example, with frames 0, 1 and 3 to 18
         * present, values becomes [2].
         */
        public final void collectMissingIndices(SampleBuffer record, ArrayList<PacketFrameV8.Frame> packages) {
            int i = 0;
            int c = 0;
            record.values = new ArrayList<>();
            while (i < 19) {
                if (c >= packages.size() || i != packages.get(c).sequence) {
                    record.values.add(i);
                } else {
                    c++;
                }
                i++;
            }
        }

        public final void buildRecord(ArrayList<PacketFrameV8.Frame> packages, SampleBuffer record) {
            // Sorting puts the header before BODY_1, so hrByte[0] is set before the heart rate is
            // read. It also puts the end frame last, so every payload is appended before the CRC
            // is computed.
            Collections.sort(packages, new Comparator<PacketFrameV8.Frame>() {
                @Override
                public int compare(PacketFrameV8.Frame pkg1, PacketFrameV8.Frame pkg2) {
                    return pkg1.sequence - pkg2.sequence;
                }
            });

            byte[] hrByte = new byte[2];
            byte[] ecgByte = new byte[0];
            for (PacketFrameV8.Frame pkg : packages) {
                record.appendExtraContent(pkg.header);
                record.appendRawContent(pkg.payload);
                if (pkg.kind == PacketFrameV8.FrameKind.HEADER) {
                    PacketFrameV8.HeaderFrame headerPkg = (PacketFrameV8.HeaderFrame) pkg;
                    // Whole seconds from the timestamp are scaled to milliseconds, and the
                    // millisecond remainder from bytes 6 and 7 is added.
                    record.putData(DataType.DataKey.time, headerPkg.timestamp * 1000L + headerPkg.endTimestamp);
                    record.setTime(headerPkg.timestamp * 1000L + headerPkg.endTimestamp);
                    record.putData(DataType.DataKey.leadOn, headerPkg.flag1);
                    record.putData(DataType.DataKey.activity, headerPkg.flag2);
                                    record.addRRI(headerPkg.values);
                                    hrByte[0] = headerPkg.tag;
                } else if (pkg.kind == PacketFrameV8.FrameKind.BODY_1) {
                    PacketFrameV8.Body1Frame body1Pkg = (PacketFrameV8.Body1Frame) pkg;
                    hrByte[1] = body1Pkg.tag;
                    // The heart rate combines the header's last byte as the high byte with
                    // BODY_1's first data byte as the low byte. If the header is missing, the high
                    // byte stays 0.
                    record.putData(DataType.DataKey.hr, ByteUtils.byte2UnsignedInt(hrByte));
                                    record.addRWL(body1Pkg.values);
                                    record.addACC(body1Pkg.motions);
                            } else if (pkg.kind == PacketFrameV8.FrameKind.BODY_2) {
                    PacketFrameV8.Body2Frame body2Pkg = (PacketFrameV8.Body2Frame) pkg;
                    record.addACC(body2Pkg.motions);
                } else if (pkg.kind == PacketFrameV8.FrameKind.BODY_3) {
                    PacketFrameV8.Body3Frame body3Pkg = (PacketFrameV8.Body3Frame) pkg;
                    record.addACC(body3Pkg.motions);
                    // The ECG stream is the 6 trailing bytes of BODY_3, then 18 bytes from each of
                    // the 13 BODY_4 frames, then 16 bytes from the end frame. That is 256 bytes,
                    // or 128 samples, when every frame is present.
                    ecgByte = ArrayUtils.contact(ecgByte, body3Pkg.data);
                } else if (pkg.kind == PacketFrameV8.FrameKind.BODY_4) {
                    PacketFrameV8.Body4Frame body4Pkg = (PacketFrameV8.Body4Frame) pkg;
                    ecgByte = ArrayUtils.contact(ecgByte, body4Pkg.data);
                } else if (pkg.kind == PacketFrameV8.FrameKind.END) {
                    PacketFrameV8.EndFrame endPkg = (PacketFrameV8.EndFrame) pkg;
                    ecgByte = ArrayUtils.contact(ecgByte, endPkg.data);
                    record.index = endPkg.count;

                    // Integer division drops a trailing odd byte if frames are missing.
                    int size = ecgByte.length / 2;

                    int[] oValue = new int[size];
                    for (int i = 0; i < size; i++) {
                        oValue[i] = (ByteConverter.bytesToValue(ecgByte[2 * i], ecgByte[2 * i + 1]));
                    }
                    record.putData(DataType.DataKey.ecg, oValue);

                    // The CRC covers the accumulated raw payloads. The end frame's payload
                    // excludes its last two bytes, which carry the expected value.
                    int crc16_fw = CRC16.crc16(record.rawContent);
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
                    record.finished = record.index == crc16_fw;
                    collectMissingIndices(record, packages);
                }

            }

        }

        public final byte[] copyRange(byte[] data, int offset, int length) {
            byte[] newPkg = new byte[length];
            // Throws IndexOutOfBoundsException if offset plus length goes past the end of data.
            System.arraycopy(data, offset, newPkg, 0, length);
            return newPkg;
        }

        public final PacketFrameV8.Frame decodeFrame(Device device, byte[] data) {
            if (data == null) return null;
            // Only 20-byte notifications are frames. Anything else is rejected before the retry
            // timer is touched.
            if (data.length != 20) return null;

            // Each accepted frame cancels the pending retry. While the sequence is below 18, it
            // schedules a fresh request for the next sequence with count 0. The end frame
            // therefore leaves no timer running.
            handler.removeMessages(RETRY_WHAT);
            if (data[1] < 18) {
                scheduleRequest(handler, device, data[1] + 1, 0, 500);
            }

            PacketFrameV8.Frame pkg;
            if (data[1] == 0) {
                PacketFrameV8.HeaderFrame headerPkg = new PacketFrameV8.HeaderFrame();
                headerPkg.header = data;
                headerPkg.payload = copyRange(data, 2, 18);
                headerPkg.length = data[0];
                headerPkg.sequence = data[1];
                headerPkg.timestamp = TimeUtils.bytes2Time(data[2], data[3], data[4], data[5]);
                // Only the remainder below 1000 is kept, and it is used as the millisecond part of
                // the time.
                headerPkg.endTimestamp = ByteUtils.byte2UnsignedInt(data[6], data[7]) % 1000;
                headerPkg.flag1 = (data[8] & 0x01) == 0x01;
                headerPkg.flag2 = (data[8] & 0x02) == 0x02;
                headerPkg.values = new int[5];
                for (int i = 0; i < headerPkg.values.length; i++) {
                    // Five big-endian 16-bit values taken from bytes 9 to 18.
                    headerPkg.values[i] = (data[9 + i * 2] & 0xFF) << 8 | (data[9 + i * 2 + 1] & 0xFF);
                }
                headerPkg.tag = data[19];
                pkg = headerPkg;
            } else if (data[1] == 1) {
                PacketFrameV8.Body1Frame body1Pkg = new PacketFrameV8.Body1Frame();
                body1Pkg.header = data;
                body1Pkg.payload = copyRange(data, 2, 18);
                body1Pkg.length = data[0];
                body1Pkg.sequence = data[1];
                body1Pkg.tag = data[2];
                body1Pkg.values = new int[5];
                for (int i = 0; i < body1Pkg.values.length; i++) {
                    body1Pkg.values[i] = data[2 + 1 + i] & 0xFF;
                    // 0xFF in any of the bytes 3 to 7 is stored as -1.
                    if (body1Pkg.values[i] == 0xFF) {
                        body1Pkg.values[i] = -1;
                    }
                }
                body1Pkg.motions = new Motion[2];
                for (int i = 0; i < body1Pkg.motions.length; i++) {
                    // Each axis is little-endian, so the byte at the higher index is passed as the
                    // high byte. Motion i uses bytes 8+6i to 13+6i, and the two motions fill bytes
                    // 8 to 19.
                    int ax = PacketHandler.decodeSigned(PacketHandler.this, data[2 + 7 + i * 6], data[2 + 6 + i * 6]);
                    int ay = PacketHandler.decodeSigned(PacketHandler.this, data[2 + 9 + i * 6], data[2 + 8 + i * 6]);
                    int az = PacketHandler.decodeSigned(PacketHandler.this, data[2 + 11 + i * 6], data[2 + 10 + i * 6]);
                    body1Pkg.motions[i] = new Motion(ax, ay, az);
                }
                pkg = body1Pkg;
            } else if (data[1] == 2 || data[1] == 3) {
                PacketFrameV8.Body2Frame body2Pkg = new PacketFrameV8.Body2Frame();
                body2Pkg.header = data;
                body2Pkg.payload = copyRange(data, 2, 18);
                body2Pkg.length = data[0];
                body2Pkg.sequence = data[1];
                body2Pkg.motions = new Motion[3];
                for (int i = 0; i < body2Pkg.motions.length; i++) {
                    // Sequences 2 and 3 both carry three little-endian motions that fill bytes 2
                    // to 19.
                    int ax = PacketHandler.decodeSigned(PacketHandler.this, data[3 + i * 6], data[2 + i * 6]);
                    int ay = PacketHandler.decodeSigned(PacketHandler.this, data[5 + i * 6], data[4 + i * 6]);
                    int az = PacketHandler.decodeSigned(PacketHandler.this, data[7 + i * 6], data[6 + i * 6]);
                    body2Pkg.motions[i] = new Motion(ax, ay, az);
                }
                pkg = body2Pkg;
            } else if (data[1] == 4) {
                PacketFrameV8.Body3Frame body3Pkg = new PacketFrameV8.Body3Frame();
                body3Pkg.header = data;
                body3Pkg.payload = copyRange(data, 2, 18);
                body3Pkg.length = data[0];
                body3Pkg.sequence = data[1];
                body3Pkg.motions = new Motion[2];
                for (int i = 0; i < body3Pkg.motions.length; i++) {
                    int ax = PacketHandler.decodeSigned(PacketHandler.this, data[3 + i * 6], data[2 + i * 6]);
                    int ay = PacketHandler.decodeSigned(PacketHandler.this, data[5 + i * 6], data[4 + i * 6]);
                    int az = PacketHandler.decodeSigned(PacketHandler.this, data[7 + i * 6], data[6 + i * 6]);
                    body3Pkg.motions[i] = new Motion(ax, ay, az);
                }
                body3Pkg.data = new byte[6];
                // Bytes 14 to 19 come after the two motions and begin the ECG stream.
                System.arraycopy(data, 2 + 12, body3Pkg.data, 0, body3Pkg.data.length);
                pkg = body3Pkg;
            } else if (5 <= data[1] && data[1] <= 17) {
                PacketFrameV8.Body4Frame body4Pkg = new PacketFrameV8.Body4Frame();
                body4Pkg.header = data;
                body4Pkg.payload = copyRange(data, 2, 18);
                body4Pkg.length = data[0];
                body4Pkg.sequence = data[1];
                body4Pkg.data = new byte[18];
                System.arraycopy(data, 2, body4Pkg.data, 0, body4Pkg.data.length);
                pkg = body4Pkg;
            } else if (data[1] == 18) {
                PacketFrameV8.EndFrame endPkg = new PacketFrameV8.EndFrame();
                endPkg.header = data;
                endPkg.payload = copyRange(data, 2, 16);
                endPkg.length = data[0];
                endPkg.sequence = data[1];
                endPkg.data = new byte[16];
                System.arraycopy(data, 2, endPkg.data, 0, endPkg.data.length);
                // The last two bytes hold the expected CRC16. buildRecord compares it with the CRC
                // of all payloads.
                endPkg.count = ByteUtils.byte2UnsignedInt(data[18], data[19]);
                pkg = endPkg;
            } else {
                // A sequence outside 0 to 18 yields no frame. The retry timer has already been
                // reset by this point.
                pkg = null;
            }
            return pkg;
        }

    }

}
