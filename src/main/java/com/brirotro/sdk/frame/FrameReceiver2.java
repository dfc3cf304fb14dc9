/*
 * Reassembles a record of 17 frames, sequences 0 to 16 and 20 bytes each, into a SampleBuffer, and
 * drives the acknowledgements and retries around it. Each incoming frame goes through receiveData
 * to FrameAssembler.addFrame, which parses it by its sequence byte and keeps it in a shared list.
 * On the end frame the list is sorted, the header, body and ECG fields are decoded, and a CRC16 is
 * checked. A buffer whose CRC matches goes to the listener and is answered with operate 0; a
 * mismatch is answered with operate 1. Between frames, one delayed message on the main looper
 * requests the next sequence up to three times, then sends operate 0.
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
import com.brirotro.sdk.packet.PacketFrameV7;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FrameReceiver2 implements DataReceiver {

    static {
        // Runs once when the class is loaded, not once per instance or per record.
        HeartRateDetector.reset();
    }

    /**
     * Because its handler is bound to the main looper, retry messages are handled on the main
     * thread whichever thread calls receiveData.
     */
    public FrameAssembler assembler = new FrameAssembler();

    @Override
    public void receiveData(Device device, byte[] data, DataReceiveListener dataReceiveListener) {
        // Null means the frame was rejected or the record is not complete yet; no acknowledgement
        // is sent here, and the retry timer armed in parsePackage does the follow-up.
        SampleBuffer buffer = assembler.addFrame(device, data);
        if (buffer != null) {
            if (buffer.finished) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("data", buffer);
                if (dataReceiveListener != null) {
                    dataReceiveListener.onReceiveData(device, dataMap);
                }
                // Operate 0 with sub number 0x00FF is the reply for a record whose CRC matched.
                sendCommand(device, 0, 0x00FF, 3000);
            } else {
                // Operate 1 with sub number 0x00FF is the reply when the CRC in the end frame did
                // not match.
                sendCommand(device, 1, 0x00FF, 3000);
            }
        }
    }

    /**
     * Every retry message uses this what code, so removeMessages on it cancels whatever retry is
     * pending.
     */
    public static final int retryWhat = 10024;

    public void scheduleRetry(Handler mHandler, Device device, int subN, int count) {
        postRetryMessage(mHandler, device, subN, count, 500);
    }

    public void postRetryMessage(Handler mHandler, Device device, int subN, int count, int timeoutMillis) {
        Message message = Message.obtain();
        message.what = retryWhat;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        message.setData(bundle);

        // Dropping earlier retries first keeps at most one pending on this handler, so a newer
        // frame's request replaces an older one.
        mHandler.removeMessages(retryWhat);
        mHandler.sendMessageDelayed(message, timeoutMillis);
    }

    public void sendCommand(Device device, int operate, int subN, int timeoutMillis) {
        // Also covers a retry bundle from which no device could be read back.
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, operate, subN, timeoutMillis, true, new DefaultCallback());
    }

    public class FrameAssembler implements Handler.Callback {

        /**
         * Frames of the record in progress, kept in arrival order until decodeData sorts them; the
         * list is cleared by a new header frame and after each end frame.
         */
        public ArrayList<PacketFrameV7.Frame> packages = new ArrayList<>();

        public Handler handler = new Handler(Looper.getMainLooper(), this);

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == retryWhat) {
                Bundle bundle = msg.getData();
                Device device = (Device) bundle.getSerializable("device");
                int subN = bundle.getInt("subN");
                int count = bundle.getInt("count");
                int timeoutMillis = bundle.getInt("timeoutMillis");

                // parsePackage posts count 0, so three requests for subN go out, each
                // timeoutMillis apart, before the operate 0 command ends the exchange.
                if (count < 3) {
                    sendCommand(device, 1, subN, timeoutMillis);
                    postRetryMessage(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    sendCommand(device, 0, 0x00FF, 3000);
                }
            }
            return false;
        }

        public Handler getHandler() {
            return handler;
        }

        public SampleBuffer addFrame(Device device, byte[] frame) {
            PacketFrameV7.Frame f = parsePackage(device, frame);
            if (f == null) {
                return null;
            }

            // A header frame starts a new record, so frames left from an unfinished earlier record
            // are discarded rather than mixed in.
            if (f.kind == PacketFrameV7.FrameKind.HEADER && !ListUtils.isEmpty(packages)) {
                packages.clear();
            }

            packages.add(f);

            SampleBuffer buffer = null;
            // Only the end frame triggers decoding; a record that never delivers sequence 16 stays
            // in packages until the next header clears it.
            if (f.kind == PacketFrameV7.FrameKind.END) {
                buffer = new SampleBuffer();
                buffer.deviceID = device.getId();
                buffer.deviceSN = device.getSn();
                buffer.deviceName = device.getName();
                buffer.deviceModel = device.getModel();

                buffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                decodeData(packages, buffer);

                packages.clear();
            }
            return buffer;
        }

        /**
         * Expects framePackages sorted by ascending sequence, and walks sequences 0 to 16 with one
         * pointer into the list. Example: receiving 0, 1 and 3 to 16 gives values [2].
         */
        public final void collectLostIndices(SampleBuffer data, ArrayList<PacketFrameV7.Frame> framePackages) {

            // lost indices
            // 0 ~ 16
            data.values = new ArrayList<>();
            int idx = 0;
            for (int i = 0; i < 17; i++) {
                if (idx < framePackages.size() && i == framePackages.get(idx).sequence) {
                    idx++;
                } else {
                    data.values.add(i);
                }
            }
        }

        public final void decodeData(ArrayList<PacketFrameV7.Frame> packages, SampleBuffer data) {
            // Sorting puts the header first and the end frame last, so the hr bytes and all raw
            // payloads are in place before the ECG and CRC steps read them.
            Collections.sort(packages, new Comparator<PacketFrameV7.Frame>() {
                @Override
                public int compare(PacketFrameV7.Frame f1, PacketFrameV7.Frame f2) {
                    return f1.sequence - f2.sequence;
                }
            });

            // One hr byte comes from the header tag and one from the body 1 tag; a byte whose
            // frame is missing stays 0.
            byte[] hr = new byte[2];
            byte[] ecg = new byte[0];

            for (PacketFrameV7.Frame frame : packages) {
                data.appendExtraContent(frame.header);
                // Raw content gets 18 payload bytes from each of frames 0 to 15 and 7 from the end
                // frame, 295 bytes for a full record, and the CRC covers all of it.
                data.appendRawContent(frame.payload);

                if (frame.kind == PacketFrameV7.FrameKind.HEADER) {
                    PacketFrameV7.HeaderFrame f = (PacketFrameV7.HeaderFrame) frame;
                    // The seconds timestamp scaled to milliseconds plus a 0 to 999 millisecond
                    // part: 1000 seconds and 250 give 1000250.
                    data.putData(DataType.DataKey.time, f.timestamp * 1000L + f.endTimestamp);
                    data.setTime(f.timestamp * 1000L + f.endTimestamp);
                    data.putData(DataType.DataKey.leadOn, f.flag1);
                    data.putData(DataType.DataKey.activity, f.flag2);
                    data.addRRI(f.values);
                    hr[0] = f.tag;
                } else if (frame.kind == PacketFrameV7.FrameKind.BODY_1) {
                    PacketFrameV7.Body1Frame f = (PacketFrameV7.Body1Frame) frame;
                    hr[1] = f.tag;
                    data.putData(DataType.DataKey.hr, ByteUtils.byte2UnsignedInt(hr));
                    data.addRWL(f.values);
                    data.addACC(f.motions);
                } else if (frame.kind == PacketFrameV7.FrameKind.BODY_2) {
                    PacketFrameV7.Body2Frame f = (PacketFrameV7.Body2Frame) frame;
                    data.addACC(f.motions);
                    // ECG bytes arrive in sequence order: 15 from frame 2, 18 from each of frames
                    // 3 to 15 and 7 from the end frame, which is 256 bytes or 128 samples when
                    // nothing is lost.
                    ecg = ArrayUtils.addAll(ecg, f.data);
                } else if (frame.kind == PacketFrameV7.FrameKind.BODY_3) {
                    PacketFrameV7.Body3Frame f = (PacketFrameV7.Body3Frame) frame;
                    ecg = ArrayUtils.addAll(ecg, f.data);
                } else if (frame.kind == PacketFrameV7.FrameKind.END) {
                    PacketFrameV7.EndFrame f = (PacketFrameV7.EndFrame) frame;
                    ecg = ArrayUtils.addAll(ecg, f.data);

                    data.index = f.count;
                    // Integer division drops a trailing odd byte; a full record always has an even
                    // count, so this only happens when frames are missing.
                    int[] ecgData = new int[ecg.length / 2];
                    for (int i = 0; i < ecgData.length; i++) {
                        ecgData[i] = ByteConverter.combineBytes(ecg[i * 2], ecg[i * 2 + 1]);
                    }
                    data.putData(DataType.DataKey.ecg, ecgData);

                    // Runs after the end frame's payload was appended above, and is compared with
                    // the value from end-frame bytes 9 and 10, which lie outside that payload.
                    int crc16_fw = CRC16.crc16(data.rawContent);
                    String result = Integer.toHexString(crc16_fw).toUpperCase();
                    LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + result);
                    data.finished = data.index == crc16_fw;

                    // lost indices
                    // 0 ~ 16
                    collectLostIndices(data, packages);
                }
            }
        }

        /**
         * Throws if offset plus length runs past the array; every caller here passes a fixed range
         * inside the 20-byte frame.
         */
        public final byte[] copyBytes(byte[] bytes, int offset, int length) {
            byte[] streams = new byte[length];
            System.arraycopy(bytes, offset, streams, 0, length);
            return streams;
        }

        public final PacketFrameV7.Frame parsePackage(Device device, byte[] bytes) {
            // Frames of other lengths return before the retry timer is touched, so a pending retry
            // keeps running.
            if (bytes == null || bytes.length != 20) {
                return null;
            }
            handler.removeMessages(retryWhat);
            // 无论读取成功或者失败，先把当前的retry先关掉..
            if (bytes[1] < 0x10) {
                postRetryMessage(handler, device, bytes[1] + 1, 0, 500);
            }

            int count = 0;
            if (bytes[1] == 0) {
                PacketFrameV7.HeaderFrame p = new PacketFrameV7.HeaderFrame();
                p.header = bytes;
                p.payload = copyBytes(bytes, 2, 18);

                p.length = bytes[0];
                p.sequence = bytes[1];
                p.timestamp = TimeUtils.bytes2Time(bytes[2], bytes[3], bytes[4], bytes[5]);
                // Only the 0 to 999 remainder of this 16-bit field is kept.
                p.endTimestamp = ByteUtils.byte2UnsignedInt(bytes[6], bytes[7]) % 1000;
                p.flag1 = ((bytes[8] & 0x01) == 0x01);
                p.flag2 = ((bytes[8] & 0x02) == 0x02);
                p.values = new int[5];
                for (int i = 0; i < p.values.length; i++) {
                    // Five big-endian 16-bit values from bytes 9 to 18; for example, bytes 0x03
                    // and 0x20 give 800.
                    p.values[i] = ((0xFF & bytes[count + 9]) << 8) | (0xFF & bytes[count + 10]);
                    count += 2;
                }
                p.tag = bytes[19];
                return p;
            } else if (bytes[1] == 1) {
                PacketFrameV7.Body1Frame p = new PacketFrameV7.Body1Frame();
                p.header = bytes;
                p.payload = copyBytes(bytes, 2, 18);

                p.length = bytes[0];
                p.sequence = bytes[1];
                p.tag = bytes[2];
                // A value of 0xFF in bytes 3 to 7 marks an absent reading and is stored as -1.
                p.values = new int[]{-1, -1, -1, -1, -1};
                for (int i = 0; i < p.values.length; i++) {
                    int v = (0xFF & bytes[i + 3]);
                    if (v == 0xFF) {
                        v = -1;
                    }
                    p.values[i] = v;
                }
                p.motions = new Motion[4];
                for (int i = 0; i < p.motions.length; i++) {
                    // Four three-byte motions fill bytes 8 to 19.
                    p.motions[i] = new Motion(bytes[count + 8], bytes[count + 9], bytes[count + 10]);
                    count += 3;
                }
                return p;
            } else if (bytes[1] == 2) {
                PacketFrameV7.Body2Frame p = new PacketFrameV7.Body2Frame();
                p.header = bytes;
                p.payload = copyBytes(bytes, 2, 18);

                p.length = bytes[0];
                p.sequence = bytes[1];
                p.motions = new Motion[1];
                count = 0;
                for (int i = 0; i < p.motions.length; i++) {
                    p.motions[i] = new Motion(bytes[count + 2], bytes[count + 3], bytes[count + 4]);
                    count += 3;
                }
                p.data = new byte[15];
                // The single motion uses bytes 2 to 4, which leaves bytes 5 to 19 for ECG.
                System.arraycopy(bytes, 5, p.data, 0, p.data.length);
                return p;
            } else if (3 <= bytes[1] && bytes[1] <= 15) {
                PacketFrameV7.Body3Frame p = new PacketFrameV7.Body3Frame();
                p.header = bytes;
                p.payload = copyBytes(bytes, 2, 18);

                p.length = bytes[0];
                p.sequence = bytes[1];
                p.data = new byte[18];
                System.arraycopy(bytes, 2, p.data, 0, p.data.length);
                return p;
            } else if (bytes[1] == 0x10) {
                PacketFrameV7.EndFrame p = new PacketFrameV7.EndFrame();
                p.header = bytes;
                // Only bytes 2 to 8 count as payload; bytes 9 and 10 hold the check value read
                // below.
                p.payload = copyBytes(bytes, 2, 7);

                p.length = bytes[0];
                p.sequence = bytes[1];
                p.data = new byte[7];
                System.arraycopy(bytes, 2, p.data, 0, p.data.length);
                p.count = ByteUtils.byte2UnsignedInt(bytes[9], bytes[10]);
                return p;
            }
            // Any other sequence value gives null, which addFrame and receiveData ignore.
            return null;
        }
    }
}
