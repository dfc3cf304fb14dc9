/*
 * Rebuilds one burst of 20-byte device packets, sequences 0 to 223, into a single SampleBuffer and
 * drives the command exchange around it. onFrame hands each packet to this instance's FrameParser,
 * which decodes it by its sequence byte. The parser collects frames from a header (sequence 0) up
 * to the end frame (sequence 223), then sorts and assembles them into RR intervals, accelerometer
 * samples with per-sample times, and ECG values, checked by CRC16. A complete buffer whose CRC
 * matches goes to the listener and is followed by command 0x00/0xFF; otherwise 0x01/0xFF is sent.
 * A separate timed path posts MSG_WHAT_REQUEST messages that handleMessage turns into resends
 * while count is below 3, then a closing command.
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
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.packet.PacketFrameV1;
import com.brirotro.sdk.packet.PacketFrameV1.Body1Frame;
import com.brirotro.sdk.packet.PacketFrameV1.Body2Frame;
import com.brirotro.sdk.packet.PacketFrameV1.Body3Frame;
import com.brirotro.sdk.packet.PacketFrameV1.Body4Frame;
import com.brirotro.sdk.packet.PacketFrameV1.Body5Frame;
import com.brirotro.sdk.packet.PacketFrameV1.EndFrame;
import com.brirotro.sdk.packet.PacketFrameV1.Frame;
import com.brirotro.sdk.packet.PacketFrameV1.FrameKind;
import com.brirotro.sdk.packet.PacketFrameV1.HeaderFrame;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a device to its own FrameParser, so frames from different devices never share a frame
 * list.
 */
public class DataReceiver2 {
    public Device device;
    /**
     * Each instance (one per device) has its own parser, with its frame list and main-looper
     * handler.
     */
    public FrameParser parser = new FrameParser();
    /**
     * Tags the delayed retry message, both when posting it and when removing earlier pending ones.
     */
    public final static int MSG_WHAT_REQUEST = 10024;

    public DataReceiver2(Device device) {
        this.device = device;
    }

    /**
     * Starts the retry cycle with a fixed 500 ms delay, which scheduleRequest also stores as the
     * per-command timeout.
     */
    public static void requestData(Handler mHandler, Device device, int subN, int count) {
        int wait = 500;
        scheduleRequest(mHandler, device, subN, count, wait);
    }

    /**
     * Packs device, sub-action, attempt count and delay into the message Bundle that
     * FrameParser.handleMessage unpacks; Device must be Serializable for putSerializable to accept
     * it.
     */
    public static void scheduleRequest(Handler mHandler, Device device, int subAction, int count, int delayMillis) {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_REQUEST;
        Bundle data = new Bundle();
        data.putSerializable("device", device);
        data.putInt("subN", subAction);
        data.putInt("count", count);
        data.putInt("timeoutMillis", delayMillis);
        msg.setData(data);

        // Clearing pending retries first keeps at most one MSG_WHAT_REQUEST queued on this
        // handler, so a new request replaces rather than adds to an older countdown.
        mHandler.removeMessages(MSG_WHAT_REQUEST);
        mHandler.sendMessageDelayed(msg, delayMillis);
    }



    /**
     * A null device is silently ignored; otherwise action, subAction and timeout pass straight to
     * AckHandler with a fresh DefaultCallback.
     */
    public static void sendCommand(Device device, int action, int subAction, int timeoutMillis) {
        if (device == null) {
            return;
        }
        AckHandler.sendAckCommand(device, action, subAction, timeoutMillis, true, new DefaultCallback());
    }


    /**
     * parseFrame returns non-null only after an end frame, so nothing is sent back for the other
     * 223 frames of a burst.
     */
    public void onFrame(Device device, byte[] data, DataReceiveListener dataReceiveListener) {
        SampleBuffer sampleBuffer = parser.parseFrame(device, data);
        if (sampleBuffer != null) {
            // finished is true only when 3000 accelerometer bytes were collected and the computed
            // CRC16 equals the one carried in the end frame.
            if (sampleBuffer.finished) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("data", sampleBuffer);
                dataReceiveListener.onReceiveData(device, dataMap);
                // end,流程结束了, 用于关闭请求
                sendCommand(device,0x00,0xFF,3000);
            } else {
                //request again
                sendCommand(device,0x01,0xFF,3000);
            }
        }
    }

    /**
     * Decodes and buffers frames and also serves as the main-looper handler callback for the timed
     * retry messages.
     */
    public static class FrameParser implements Handler.Callback{
        /**
         * Holds frames from the latest header onward; a header clears it and assembly empties it.
         */
        public ArrayList<PacketFrameV1.Frame> packages = new ArrayList<>();
        public Handler handler;

        public FrameParser() {
            // Binding to the main looper means retry messages run on the UI thread whatever thread
            // posts them.
            handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (what == MSG_WHAT_REQUEST) {
                Bundle data = msg.getData();
                Device device = (Device) data.getSerializable("device");
                int subN = data.getInt("subN");
                int count = data.getInt("count");
                int timeoutMillis = data.getInt("timeoutMillis");
                // With a starting count of 0, attempts 0, 1 and 2 resend command 0x01 with the
                // stored sub-action, and attempt 3 sends the closing 0x00/0xFF instead.
                if (count < 3) {
                    //重发指令
                    sendCommand(device,0x01,subN, timeoutMillis);
                    // Reschedules on this parser's own handler, not on the handler originally
                    // passed to requestData, and reuses timeoutMillis as the delay.
                    scheduleRequest(handler, device, subN, count + 1, timeoutMillis);
                } else {
                    // 结束, 用于关闭请求.
                    sendCommand(device,0x00,0xFF,3000);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }

        /**
         * The first unsigned read combines the two bytes; a high byte of 0x20 or more marks bit 13
         * set, the sign bit of the 14-bit value.
         */
        public final int decodeSignedAxis(byte high, byte low) {
            int a = ByteUtils.byte2UnsignedInt(high, low);
            // 14位有符号数，负数转换公式：(0x3FFF - 原始值 + 1) * -1
            if (ByteUtils.toUnsignedInt(high) < 0x20) {
                // 正数，直接返回
                return a;
            } else {
                // 负数，转换出对应的负数
                int b = ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF"));
                // Example by the formula above: a = 0x3FFF gives (0x3FFF - 0x3FFF + 1) * -1 = -1,
                // and a = 0x2000 gives -8192.
                return (b - a + 1) * -1;
            }
        }

        /**
         * Returns the time byte for accelerometer sample i; 500 are expected, 4 from sequence 167
         * plus 486 from sequences 168 to 195.
         */
        public final int getTime(SampleBuffer data, List<Integer> datatime, int i) {
            if (i < datatime.size()) {
                return datatime.get(i);
            } else {
                LogUtils.e("Error time index: " + i + ", length = " + datatime.size() +
                        ", dataTime = " + data.getData(DataType.DataKey.time));
                // An index past the end is logged and given the last known time; with an empty
                // list this index is -1, so get throws.
                return datatime.get(datatime.size() - 1);
            }
        }

        public Handler getHandler() {
            return handler;
        }

        /**
         * Returns null for rejected packets and for every frame except the end frame, which
         * triggers assembly.
         */
        public SampleBuffer parseFrame(Device device, byte[] frameData) {
            Frame frame = decodeFrame(device, frameData);
            if (frame == null) {
                return null;
            }
            // A new header starts a fresh burst, dropping any partial frames left from an earlier
            // incomplete one.
            if (frame.kind == FrameKind.HEADER) {
                if (!packages.isEmpty()) {
                    packages.clear();
                }
            }
            packages.add(frame);
            // Device identity and magnification are stamped on the buffer before assembly, so they
            // are present even when assembly ends early.
            if (frame.kind == FrameKind.END) {
                SampleBuffer data = new SampleBuffer();
                data.deviceID = device.getId();
                data.deviceSN = device.getSn();
                data.deviceName = device.getName();
                data.deviceModel = device.getModel();
                data.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                // Assembly uses whatever frames arrived; missing or duplicate sequences are not
                // rejected here and show up as a wrong byte count or CRC mismatch.
                assemblePackages(packages, data);
                packages.clear();
                return data;
            }
            return null;
        }

        public final void assemblePackages(ArrayList<Frame> frames, SampleBuffer data) {
            // Sequences are 0 to 255, so subtracting them cannot overflow.
            Collections.sort(frames, new Comparator<Frame>() {
                @Override
                public int compare(Frame o1, Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });
            int size = frames.size();
            int accCount = 0;
            byte[] accBytes = new byte[]{};
            List<Integer> datatime = new ArrayList<>();


            for (int i = 0; i < size; i++) {

                Frame frame = frames.get(i);
                byte[] buff;
                // Raw-content sizes follow list position, not sequence: for a full burst of 224
                // frames, position 0 gives 17 bytes, positions 1 to 194 give 18, position 195
                // gives 10, 196 to 222 give 18, and the last gives 14. That totals 4019 bytes,
                // which leave out each frame's length and sequence bytes and the end frame's CRC.
                if (i == 0) {
                    buff = new byte[17];
                } else if (i <= 194) {
                    buff = new byte[18];
                } else if (i == 195) {
                    buff = new byte[10];
                } else if (i < size - 1) {
                    buff = new byte[18];
                } else {
                    buff = new byte[14];
                }
                // 去掉字节数
                System.arraycopy(frame.payload, 2, buff, 0, buff.length);
                data.appendRawContent(buff);
                data.appendExtraContent(frames.get(i).payload);


                // The header supplies the buffer time in milliseconds, the two flag bits, and the
                // five RR intervals.
                if (frame.kind == FrameKind.HEADER) {
                    HeaderFrame header = (HeaderFrame) frame;
                    data.putData(DataType.DataKey.time, header.timestamp);
                    data.setTime(header.timestamp);
                    data.putData(DataType.DataKey.leadOn, header.flag1);
                    data.putData(DataType.DataKey.activity, header.flag2);
                    data.putData(DataType.DataKey.rri, header.values);
                } else if(frame.kind == FrameKind.BODY_1) {
                    Body1Frame body1 = (Body1Frame) frame;
                    // The sample count comes from sequence 1; later fragments only add bytes: 16
                    // here, 165 times 18 from sequences 2 to 166, and 14 from 167, totalling 3000.
                    accCount = body1.count;
                    accBytes = ArrayUtils.addAll(accBytes, body1.data);
                } else if(frame.kind == FrameKind.BODY_2) {
                    Body2Frame body2 = (Body2Frame) frame;
                    accBytes = ArrayUtils.addAll(accBytes, body2.data);
                } else if(frame.kind == FrameKind.BODY_3) {
                    Body3Frame body3 = (Body3Frame) frame;
                    accBytes = ArrayUtils.addAll(accBytes, body3.data);
                    // Time bytes are appended in sequence order, so entry i lines up with
                    // accelerometer sample i.
                    for (int j = 0; j < body3.values.length; j++) {
                        datatime.add(body3.values[j]);
                    }
                } else if(frame.kind == FrameKind.BODY_4) {
                    Body4Frame body4 = (Body4Frame) frame;
                    for (int value1 : body4.values) {
                        datatime.add(value1);
                    }
                } else if(frame.kind == FrameKind.BODY_5) {
                    Body5Frame body5 = (Body5Frame) frame;
                    // Sequences 196 to 222 add 9 ECG values each (243) and the end frame adds 7,
                    // 250 in all for a full burst.
                    data.addECG(body5.values);
                } else if(frame.kind == FrameKind.END) {
                    EndFrame end = (EndFrame) frame;
                    data.addECG(end.values);
                    // index carries the CRC16 sent in the end frame, compared below with the CRC
                    // of the raw content.
                    data.index = end.padding;
                }
            }

            // On a wrong byte count the buffer is marked unfinished and returned without motion
            // data or a CRC check, which makes onFrame ask again with 0x01/0xFF.
            if (accBytes.length != 3000) {
                LogUtils.e("0x35: error accBytes collecting, accBytes.length = " + accBytes.length);
                data.finished = false;
                return;
            }
            ArrayList<Motion> motion = new ArrayList<Motion>();
            // Each sample takes 6 bytes, so 500 samples fill exactly the 3000 collected bytes; a
            // larger count is capped at 500.
            if (accCount > 0) {
                int count = Math.min(accCount, 500);
                for (int i = 0; i < count; i++) {
                    int dataIndex = i * 6;
                    if (dataIndex + 5 >= accBytes.length) {
                        break;// 保护
                    }
                    // Each axis is stored low byte first, so the odd offset is passed as the high
                    // byte.
                    int x = decodeSignedAxis(accBytes[dataIndex + 1], accBytes[dataIndex + 0]);
                    int y = decodeSignedAxis(accBytes[dataIndex + 3], accBytes[dataIndex + 2]);
                    int z = decodeSignedAxis(accBytes[dataIndex + 5], accBytes[dataIndex + 4]);
                    int time = getTime(data, datatime, i);
                    motion.add(new Motion(x, y, z, time));
                }
            }
            Motion[] motionArray = new Motion[motion.size()];
            motion.toArray(motionArray);
            data.addACC(motionArray);

            // Only bytes appended by the loop above are covered, since the buffer is created fresh
            // for each end frame.
            int crc16 = CRC16.crc16(data.rawContent);
            data.finished = data.index == crc16;
            LogUtils.d("crc16_fw = " + crc16 + ", hexString = 0x" + Integer.toHexString(crc16).toUpperCase() +
                    ", fwCRC = 0x" + Integer.toHexString(data.index).toUpperCase() +
                    ", success = " + data.finished);

        }



        /**
         * Any packet that is not exactly 20 bytes, or whose sequence is above 223, is rejected;
         * byte 0 is stored as length but never checked.
         */
        public final Frame decodeFrame(Device device, byte[] data) {
            if (data == null || data.length != 20) {
                return null;
            }
            Frame fragment;
            // Byte 1 is the sequence number that selects the frame kind below.
            int pkgLength = ByteUtils.toUnsignedInt(data[0]);
            int pkgSeq = ByteUtils.toUnsignedInt(data[1]);
            if (pkgSeq == 0) {
                // 头包
                HeaderFrame frameHeader = new HeaderFrame();
                fragment = frameHeader;
                frameHeader.payload = data;
                frameHeader.length = pkgLength;
                frameHeader.sequence = pkgSeq;

                // Bytes 2 to 5 give a time that is scaled by 1000 and combined with the two-byte
                // millisecond part from bytes 6 and 7.
                long rawTime = TimeUtils.bytes2Time(data[2], data[3], data[4], data[5]);
                long timeAppend = ByteUtils.byte2UnsignedInt(data[6], data[7]);
                {
                    frameHeader.flag1 = ((data[8] & 0x01) == 0x01);
                    frameHeader.flag2 = ((data[8] & 0x02) == 0x02);
                }
                frameHeader.timestamp = rawTime * 1000L + timeAppend;
                frameHeader.values = new int[5];// 5个rr间期
                // Each RR interval is an unsigned big-endian 16-bit value from a byte pair; for
                // example 0x03, 0x20 gives 800.
                frameHeader.values[0] = ((data[9 ] & 0x00FF) << 8) | (data[10] & 0x00FF);
                frameHeader.values[1] = ((data[11] & 0x00FF) << 8) | (data[12] & 0x00FF);
                frameHeader.values[2] = ((data[13] & 0x00FF) << 8) | (data[14] & 0x00FF);
                frameHeader.values[3] = ((data[15] & 0x00FF) << 8) | (data[16] & 0x00FF);
                frameHeader.values[4] = ((data[17] & 0x00FF) << 8) | (data[18] & 0x00FF);

            } else if (pkgSeq == 1) {  // ACC包1，包含ACC帧计数
                Body1Frame frame1 = new Body1Frame();
                fragment = frame1;
                fragment.payload = data;
                fragment.sequence = pkgSeq;
                fragment.length = pkgLength;

                // Bytes 2 and 3 hold the sample count, so accelerometer bytes start at offset 4
                // and only 16 fit.
                frame1.data = new byte[16];
                System.arraycopy(data, 4, frame1.data, 0, 16);
                frame1.count = ByteUtils.byte2UnsignedInt(data[2], data[3]);
            } else if (2 <= pkgSeq && pkgSeq <= 166) {
                // ACC包2
                Body2Frame frame2 = new Body2Frame();
                fragment = frame2;
                fragment.payload = data;
                fragment.sequence = pkgSeq;
                fragment.length = pkgLength;

                // The whole 18-byte payload after length and sequence is accelerometer data.
                frame2.data = new byte[18];
                System.arraycopy(data, 2, frame2.data, 0, 18);
            } else if (pkgSeq == 167) {
                // ACC包3，包含数据时间
                Body3Frame frame3 = new Body3Frame();
                fragment = frame3;
                fragment.payload = data;
                fragment.sequence = pkgSeq;
                fragment.length = pkgLength;

                // Bytes 2 to 15 finish the accelerometer data, and bytes 16 to 19 are the first
                // four sample time bytes.
                frame3.data = new byte[14];
                System.arraycopy(data, 2, frame3.data, 0, 14);
                frame3.values = new int[4];
                frame3.values[0] = ByteUtils.toUnsignedInt(data[16]);
                frame3.values[1] = ByteUtils.toUnsignedInt(data[17]);
                frame3.values[2] = ByteUtils.toUnsignedInt(data[18]);
                frame3.values[3] = ByteUtils.toUnsignedInt(data[19]);

            } else if (168 <= pkgSeq && pkgSeq <= 195) {
                // 数据时间包
                Body4Frame body4 = new Body4Frame();
                fragment = body4;
                fragment.payload = data;
                fragment.sequence = pkgSeq;
                fragment.length = pkgLength;

                // Sequence 195 carries only 10 time bytes, which brings the total to 4 + 27 × 18 +
                // 10 = 500, one per sample.
                int valueCount = pkgSeq == 195 ? 10 : 18;
                body4.values = new int[valueCount];
                for (int i = 0; i < valueCount; i++) {
                    body4.values[i] = ByteUtils.toUnsignedInt(data[i + 2]);
                }
            } else if (196 <= pkgSeq && pkgSeq <= 222) {
                // ECG包5
                Body5Frame frame5 = new Body5Frame();
                fragment = frame5;
                fragment.payload = data;
                fragment.sequence = pkgSeq;
                fragment.length = pkgLength;

                // Nine big-endian signed 16-bit ECG values fill bytes 2 to 19.
                frame5.values = new int[9];
                for (int i = 0; i < frame5.values.length; i++) {
                    int start = 2;
                    byte high = data[start + i * 2];
                    byte low = data[start + 1 + i * 2];
                    // 原生数据就是有符号数，不用再使用大小端转换工具类，否则会出问题
                    frame5.values[i] = readSignedShort(high, low);
                }
            } else if (pkgSeq == 223) {
                // 结束包
                EndFrame endFrame = new EndFrame();
                fragment = endFrame;
                fragment.payload = data;
                fragment.sequence = pkgSeq;
                fragment.length = pkgLength;

                // Seven ECG values use bytes 2 to 15, leaving bytes 16 and 17 for the CRC.
                endFrame.values = new int[7];
                for (int i = 0; i < endFrame.values.length; i++) {
                    endFrame.values[i] = readSignedShort(data[2 + i * 2], data[2 + 1 + i * 2]);
                }
                // Stored as unsigned 16-bit and later compared with CRC16 of the raw content.
                endFrame.padding = ByteUtils.byte2UnsignedInt(data[16], data[17]);
            } else {
                return null;
            }

            return fragment;
        }

        /**
         * Reads a big-endian two's-complement 16-bit value; for example 0xFF, 0xFE gives 0xFFFE =
         * 65534, which becomes 65534 - 65536 = -2.
         */
        public final int readSignedShort(byte b1, byte b2) {
            int a = ((b1 & 0x00FF) << 8) | (b2 & 0x00FF);
            if (a > 0x7FFF) {
                return a - 0x10000;
            } else {
                return a;
            }
        }



    }

}
