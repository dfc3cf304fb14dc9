/*
 * Reassembles one sample from up to seventeen 20-byte frames sent by a device, and acknowledges
 * it. Sequence 0 is a header, 1 to 15 are body frames and 16 (0x10) is the end frame. receiveData
 * hands each chunk to the inner FrameHandler, which decodes it, keeps it in the shared packets
 * list and, on an end frame, sorts the list into a SampleBuffer. The sample counts as finished
 * only when a CRC16 over the joined payloads equals the end frame's count. Each decoded frame
 * below sequence 16 also arms a 500 ms retry on a main-looper Handler; the next frame cancels it,
 * otherwise the missing sequence is requested again up to three times.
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
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.packet.PacketFrameV5;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DataReceiver implements com.brirotro.sdk.poster.DataReceiver {

    /**
     * One handler per receiver, so frames from successive calls build up in the same packets list
     * and share one pending retry.
     */
    public FrameHandler frameHandler = new FrameHandler();

    /**
     * Message code for retry messages; every post removes earlier messages with this code, so at
     * most one retry is pending per Handler.
     */
    public static final int RETRY_WHAT = 10024;

    static {
        // Runs once, when the class is loaded, not once per instance.
        HeartRateDetector.reset();
    }

    @Override
    public void receiveData(final Device device, byte[] array, DataReceiveListener callback) {
        SampleBuffer data = frameHandler.collectFrame(device, array);
        if (data != null) {
            if (data.finished) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("data", data);
                if (callback != null) {
                    callback.onReceiveData(device, map);
                }
                sendOperate(device, 0, 0xff, 3000);
            } else {
                sendOperate(device, 1, 0xff, 3000);
            }
        }

    }

    /**
     * Same as postRetry with the 500 ms delay that decodeFrame also uses.
     */
    public void scheduleRetry(Handler mHandler, Device device, int subN, int count) {
        postRetry(mHandler, device, subN, count, 500);
    }

    /**
     * The Bundle carries the device, the sequence to request, the attempt count and the delay, so
     * handleMessage can repeat the same request with the same timing.
     */
    public void postRetry(Handler mHandler, Device device, int subN, int count, int timeoutMillis) {
        Message msg = Message.obtain();
        msg.what = RETRY_WHAT;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        msg.setData(bundle);
        // Cancels any older retry so only the newest request stays scheduled.
        mHandler.removeMessages(RETRY_WHAT);
        mHandler.sendMessageDelayed(msg, timeoutMillis);
    }

    /**
     * A null device is ignored. This can happen when a Bundle holds none.
     */
    public void sendOperate(Device device, final int operate, int subN, int timeoutMillis) {
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }


    /**
     * Handles retry messages on the main thread, because its Handler is bound to the main Looper.
     * It also decodes raw frames and holds the frames of the sample being built.
     */
    public class FrameHandler implements Handler.Callback {

        /**
         * Frames of the current sample, in arrival order until fillData sorts them; cleared on a
         * new header or after an end frame.
         */
        public ArrayList<PacketFrameV5.Frame> packets;
        public Handler handler;

        public FrameHandler() {
            packets = new ArrayList<>();
            handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == RETRY_WHAT) {
                Bundle bundle = msg.getData();
                Device device = (Device) bundle.getSerializable("device");
                int subN = bundle.getInt("subN");
                int count = bundle.getInt("count");
                int timeoutMillis = bundle.getInt("timeoutMillis");
                // Attempts 0, 1 and 2 each request sequence subN with operate 1 and reschedule
                // with count + 1. The fourth firing, count 3, gives up and sends operate 0 with
                // 0xff. Example: after frame 3, a missing frame 4 is requested at about 500, 1000
                // and 1500 ms, then abandoned at about 2000 ms.
                if (count < 3) {
                    sendOperate(device, 1, subN, timeoutMillis);
                    postRetry(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendOperate(device, 0, 0xff, 3000);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        /**
         * The device must be non-null when an end frame arrives, because its id, serial number,
         * name and model are copied into the result.
         */
        public SampleBuffer collectFrame(Device device, byte[] array) {
            PacketFrameV5.Frame package1 = decodeFrame(device, array);
            if (package1 == null) {
                return null;
            }

            // A header starts a new sample, so frames left over from an unfinished one are
            // dropped.
            if (package1.kind == PacketFrameV5.FrameKind.HEADER && !ListUtils.isEmpty(packets)) {
                packets.clear();
            }

            packets.add(package1);
            if (package1.kind == PacketFrameV5.FrameKind.END) {
                SampleBuffer data = new SampleBuffer();
                data.deviceID = device.getId();
                data.deviceSN = device.getSn();
                data.deviceName = device.getName();
                data.deviceModel = device.getModel();
                data.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                fillData(packets, data);
                packets.clear();
                return data;
            }
            return null;
        }

        /**
         * Walks sequences 0 to 16 against the sorted frames and lists each absent sequence in
         * data.values. Example: frames 0, 1, 3 to 16 give [2]. A repeated sequence keeps the
         * cursor on the repeat, so every later sequence is listed too.
         */
        public final void fillLostIndexes(SampleBuffer data, ArrayList<PacketFrameV5.Frame> packages) {
            data.values = new ArrayList<>();
            int cursor = 0;
            for (int sequence = 0; sequence < 17; sequence++) {
                if (cursor >= packages.size() || sequence != packages.get(cursor).sequence) {
                    data.values.add(sequence);
                } else {
                    cursor++;
                }
            }
        }

        public final void fillData(ArrayList<PacketFrameV5.Frame> packages, SampleBuffer data) {
            // Sorting puts the end frame (sequence 16) last, so its CRC covers the payloads of
            // every earlier frame.
            Collections.sort(packages, new Comparator<PacketFrameV5.Frame>() {
                @Override
                public int compare(PacketFrameV5.Frame o1, PacketFrameV5.Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });

            byte[] array;
            byte[] tag = new byte[2];
            for (PacketFrameV5.Frame pack : packages) {
                array = pack.header;
                // The full 20-byte frames go to the extra content, and only the payloads go to the
                // raw content that the CRC is computed over.
                data.appendExtraContent(array);
                data.appendRawContent(pack.payload);
                if (pack.kind == PacketFrameV5.FrameKind.HEADER) {
                    PacketFrameV5.HeaderFrame headerFrame = (PacketFrameV5.HeaderFrame) pack;
                    // Combines whole units with the 0 to 999 remainder. Example: timestamp 100 and
                    // endTimestamp 1 give 100001.
                    data.putData(DataType.DataKey.time, headerFrame.timestamp * 1000L + headerFrame.endTimestamp);
                    data.setTime(headerFrame.timestamp * 1000L + headerFrame.endTimestamp);
                    data.putData(DataType.DataKey.leadOn, headerFrame.flag1);
                    data.putData(DataType.DataKey.activity, headerFrame.flag2);
                    // The header's last byte and the first body frame's tag byte form the two
                    // bytes of hr. If the body-1 frame is absent, hr is not set at all.
                    tag[0] = headerFrame.tag;
                    data.addRRI(headerFrame.values);
                } else if (pack.kind == PacketFrameV5.FrameKind.BODY_1) {
                    PacketFrameV5.Body1Frame sequenceFrame = (PacketFrameV5.Body1Frame) pack;
                    tag[1] = sequenceFrame.tag;
                    data.putData(DataType.DataKey.hr, ByteUtils.byte2UnsignedInt(tag));
                    data.addACC(sequenceFrame.motions);
                    data.addECG(sequenceFrame.values);
                } else if (pack.kind == PacketFrameV5.FrameKind.BODY_2) {
                    PacketFrameV5.Body2Frame frame = (PacketFrameV5.Body2Frame) pack;
                    data.addECG(frame.values);
                } else if (pack.kind == PacketFrameV5.FrameKind.END) {
                    PacketFrameV5.EndFrame frame = (PacketFrameV5.EndFrame) pack;
                    data.addECG(frame.values);
                    data.index = frame.count;
                    int crc16_fw = CRC16.crc16(data.rawContent);
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
                    // The end frame's count carries the device-side CRC16. A mismatch leaves
                    // finished false, and receiveData then answers with operate 1.
                    data.finished = data.index == crc16_fw;
                    fillLostIndexes(data, packages);
                }
            }
        }

        /**
         * 左闭右开区间
         */
        public final byte[] copyRange(byte[] array, int start, int count) {
            // Copies count bytes starting at start; throws if start + count exceeds the array
            // length.
            byte[] result = new byte[count];
            System.arraycopy(array, start, result, 0, count);
            return result;
        }

        public final PacketFrameV5.Frame decodeFrame(Device device, byte[] array) {
            // Only frames of exactly 20 bytes are decoded; anything else is dropped without
            // touching the retry.
            if (array == null || array.length != 20) {
                return null;
            }

            // Any frame of the right length cancels the pending retry, including one whose
            // sequence byte matches no frame type.
            handler.removeMessages(RETRY_WHAT);

            //当还有包 未传完时，延期重置发送包 (超时 500ms重置发送包)
            if (array[1] < 0x10) {
                postRetry(handler, device, array[1] + 1, 0, 500);
            }

            if (array[1] == 0x00) {
                PacketFrameV5.HeaderFrame headerPackage = new PacketFrameV5.HeaderFrame();
                headerPackage.header = array;
                headerPackage.payload = copyRange(array, 2, 18);
                headerPackage.length = array[0];
                headerPackage.sequence = array[1];
                headerPackage.timestamp = TimeUtils.bytes2Time(array[2], array[3], array[4], array[5]);
                // Only the remainder modulo 1000 is kept. Example: a two-byte value of 1001
                // becomes 1.
                headerPackage.endTimestamp = ByteUtils.byte2UnsignedInt(array[6], array[7]) % 1000;
                // Bit 0 of byte 8 is stored as leadOn and bit 1 as activity by fillData.
                headerPackage.flag1 = (array[8] & 0x01) == 0x01;
                headerPackage.flag2 = (array[8] & 0x02) == 0x02;
                headerPackage.values = new int[5];
                // Five big-endian 16-bit values from bytes 9 to 18. Example: bytes 0x03 0x20 give
                // 800.
                for (int i = 0; i < headerPackage.values.length; i++) {
                    int cursor = 9 + i * 2;
                    headerPackage.values[i] = (array[cursor] & 0xFF) << 8 | (array[cursor + 1] & 0xFF);
                }
                headerPackage.tag = array[19];
                return headerPackage;
            } else if (array[1] == 0x01) {
                PacketFrameV5.Body1Frame body1Package = new PacketFrameV5.Body1Frame();

                body1Package.header = array;
                body1Package.payload = copyRange(array, 2, 18);
                body1Package.length = array[0];
                body1Package.sequence = array[1];

                body1Package.tag = array[2];

                // Bytes 3 to 17 hold five 3-byte motion samples, followed by a single 16-bit value
                // in bytes 18 and 19.
                body1Package.motions = new Motion[5];

                for (int i = 0; i < body1Package.motions.length; i++) {
                    int cursor = 3 + i * 3;
                    body1Package.motions[i] = new Motion(array[cursor], array[cursor + 1], array[cursor + 2]);
                }

                body1Package.values = new int[1];
                body1Package.values[0] = ByteUtils.byte2UnsignedInt(array[18], array[19]);
                return body1Package;

            } else if (2 <= array[1] && array[1] <= 15) {
                PacketFrameV5.Body2Frame frame = new PacketFrameV5.Body2Frame();

                frame.header = array;
                frame.payload = copyRange(array, 2, 18);
                frame.length = array[0];
                frame.sequence = array[1];
                frame.values = new int[9];
                for (int i = 0; i < frame.values.length; i++) {
                    frame.values[i] = ByteUtils.byte2UnsignedInt(array[2 + i * 2], array[2 + i * 2 + 1]);
                }
                return frame;
            } else if (array[1] == 0x10) {
                PacketFrameV5.EndFrame frame = new PacketFrameV5.EndFrame();
                frame.header = array;
                // The end payload is only bytes 2 and 3, the last value. The count in bytes 4 and
                // 5 is kept out of the CRC input it is compared with.
                frame.payload = copyRange(array, 2, 2);
                frame.length = array[0];
                frame.sequence = array[1];
                frame.values = new int[1];
                frame.values[0] = ByteUtils.byte2UnsignedInt(array[2], array[3]);
                frame.count = ByteUtils.byte2UnsignedInt(array[4], array[5]);
                return frame;
            }
            // Sequence bytes above 0x10 or negative match no frame type and are discarded.
            return null;
        }

    }

}
