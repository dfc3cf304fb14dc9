/*
 * Reassembles a multi-frame record that a device sends as fixed 20-byte frames, and answers the
 * device with acknowledgement commands. processFrame hands each frame to a per-parser
 * FrameAssembler. In it, decodeFrame classifies the frame by its sequence byte, parseFrame
 * collects frames from a header frame up to an end frame, and assembleData sorts them, checks a
 * CRC and fills a SampleBuffer. A verified buffer goes to the listener and is answered with status
 * 0; an end frame that fails a check is answered with status 1. A delayed MSG_DATA message on the
 * main looper resends status 1 requests, counting up to 3, while decoded frames keep cancelling
 * it.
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
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.packet.PacketFrameV3;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDataParser {
    /**
     * Message code for the pending retry timer: scheduleRequest replaces any queued message with
     * this code, and decodeFrame removes it whenever a 20-byte frame arrives.
     */
    public static final int MSG_DATA = 10024;

    public Device device;

    public DeviceDataParser(Device device){
        this.device = device;
    };

    /**
     * A non-null result means an end frame arrived. Its finished flag is true only when the CRC
     * matched and the motion bytes had the expected length, so the listener sees only verified
     * records, while a failed one is answered with status 1 and subN 0xFF. Frames before the end
     * frame return null and send nothing.
     */
    public void processFrame(Device device, byte[] content, DataReceiveListener dataReceiveListener){
        SampleBuffer dataBuffer  = assembler.parseFrame(device, content);
        if(dataBuffer!=null){
            if(dataBuffer.finished){//接收数据完成
                Map<String,Object> data = new HashMap<>();
                data.put("data", dataBuffer);
                dataReceiveListener.onReceiveData(device, data);
                sendCommand(device, 0, 0xFF, 3000);
            }else{
                sendCommand(device, 1, 0xFF, 3000);
            }
        }
    }

    /**
     * Each DeviceDataParser has its own assembler, with its frame buffer and retry handler.
     */
    public FrameAssembler assembler = new FrameAssembler();

    public static class FrameAssembler implements Handler.Callback {
        /**
         * Frames received since the last header frame, in arrival order. A header clears the list,
         * an end frame consumes and clears it, and frames that arrive before any header are kept.
         */
        public ArrayList<PacketFrameV3.Frame> packets = new ArrayList<>();
        public Handler handler;
        public FrameAssembler(){
            // Bound to the main looper, so handleMessage and the retries it schedules run on the
            // main thread whichever thread called scheduleRequest.
            handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_DATA:{
                    Bundle bundle = msg.getData();
                    Device device = (Device) bundle.getSerializable("device");
                    int subN = bundle.getInt("subN");
                    int count = bundle.getInt("count");
                    int timeoutMillis = bundle.getInt("timeoutMillis");

                    // count travels in the bundle and grows by one per firing. A chain started at
                    // 0 sends status 1 for subN at counts 0, 1 and 2, each time rescheduling with
                    // the same delay, and at count 3 gives up with status 0 for 0xFF.
                    if(count<3){
                        sendCommand(device, 1, subN, timeoutMillis);
                        scheduleRequest(handler, device, subN, count + 1, timeoutMillis);
                    }else{
                        sendCommand(device, 0, 0xFF, 3000);
                    }
                }break;
            }
            // Returning false means the Handler's own handleMessage is also called for the
            // message.
            return false;
        }



        public Handler getHandler() {
            return handler;
        }

        /**
         * Returns null both for a frame that did not decode and for every frame before the end
         * frame; only the end frame triggers assembly. Device fields and magnification are copied
         * into the buffer before assembleData, which may leave finished false.
         */
        public SampleBuffer parseFrame(Device device, byte[] content){
            PacketFrameV3.Frame frame = decodeFrame(device, content);
            if(frame == null){
                return null;
            }

            // A header starts a new record, so partial frames from an interrupted transfer are
            // discarded here rather than mixed in.
            if(frame.kind == PacketFrameV3.FrameKind.HEADER){
                if(!packets.isEmpty()){
                    packets.clear();
                }
            }
            packets.add(frame);

            if(frame.kind == PacketFrameV3.FrameKind.END) {
                SampleBuffer dataBuffer = new SampleBuffer();
                dataBuffer.deviceID = device.getId();
                dataBuffer.deviceSN = device.getSn();
                dataBuffer.deviceName = device.getName();
                dataBuffer.deviceModel = device.getModel();
                dataBuffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));

                assembleData(packets, dataBuffer);

                // Cleared whether or not the CRC matched, so the next end frame assembles only
                // frames received after this one.
                packets.clear();
                return dataBuffer;
            }

            return null;
        }


        /** Sort packets according to sequence, and assemble the data
         *
         *
         * **/
        public final void assembleData(ArrayList<PacketFrameV3.Frame> packages, SampleBuffer data) {
            // Sorting by sequence lets frames arrive out of order; the subtraction cannot overflow
            // because decoded sequences are 0 to 134.
            Collections.sort(packages, new Comparator<PacketFrameV3.Frame>() {
                @Override
                public int compare(PacketFrameV3.Frame o1, PacketFrameV3.Frame o2) {
                    return o1.sequence - o2.sequence;
                }
            });

            byte[] acc = new byte[0];
            int accCount = 0;
            List<Integer> tSet = new ArrayList<>();

            int length = packages.size();
            // Copy sizes depend on the position i in the sorted list, not on the frame's sequence,
            // so they line up with frame kinds only when each sequence 0 to 134 appears exactly
            // once. The raw content is then 17 + 105*18 + 2 + 27*18 + 14 = 2409 bytes, each slice
            // taken from payload byte 2 on.
            for(int i=0;i<length;i++){
                byte[] content;
                if(i==0){
                    content = new byte[17];
                }else if(i<=105){
                    content = new byte[18];
                }else if(i==106){
                    content = new byte[2];
                }else if(i<(length-1)){
                    content = new byte[18];
                }else{
                    content = new byte[14];
                }

                System.arraycopy(packages.get(i).payload, 2, content, 0, content.length);
                data.appendRawContent(content);
                // Extra content keeps every full 20-byte frame, including its length and sequence
                // bytes.
                data.appendExtraContent(packages.get(i).payload);

                PacketFrameV3.Frame packet = packages.get(i);
                if(packet.kind == PacketFrameV3.FrameKind.HEADER){
                    PacketFrameV3.HeaderFrame headerFrame = (PacketFrameV3.HeaderFrame) packet;
                    data.putData(DataType.DataKey.time, headerFrame.timestamp);
                    data.setTime(headerFrame.timestamp);
                    data.putData(DataType.DataKey.leadOn, headerFrame.flag1);
                    data.putData(DataType.DataKey.activity, headerFrame.flag2);
                    data.putData(DataType.DataKey.rri, headerFrame.values);
                }else if(packet.kind == PacketFrameV3.FrameKind.BODY_1){
                    PacketFrameV3.Body1Frame body1Frame = (PacketFrameV3.Body1Frame)packet;
                    // The sample count comes only from the body 1 frame. acc collects 16 bytes
                    // from it, 18 from each of frames 2 to 90 and 2 from frame 91, giving 16 +
                    // 89*18 + 2 = 1620 bytes in a full set.
                    accCount = body1Frame.count;
                    acc = ArrayUtils.addAll(acc, body1Frame.data);
                }else if(packet.kind == PacketFrameV3.FrameKind.BODY_2){
                    PacketFrameV3.Body2Frame body2Frame = (PacketFrameV3.Body2Frame)packet;
                    acc = ArrayUtils.addAll(acc, body2Frame.data);
                }else if(packet.kind == PacketFrameV3.FrameKind.BODY_3){
                    PacketFrameV3.Body3Frame body3Frame = (PacketFrameV3.Body3Frame)packet;
                    acc = ArrayUtils.addAll(acc, body3Frame.data);
                    // Time values come from two frame kinds: 16 from frame 91, 18 from each of
                    // frames 92 to 105 and 2 from frame 106 give 16 + 252 + 2 = 270 entries, one
                    // per motion sample.
                    for(int t:body3Frame.values){
                        tSet.add(t);
                    }
                }else if(packet.kind == PacketFrameV3.FrameKind.BODY_4){
                    PacketFrameV3.Body4Frame body4Frame = (PacketFrameV3.Body4Frame)packet;
                    for(int t:body4Frame.values){
                        tSet.add(t);
                    }
                }else if(packet.kind == PacketFrameV3.FrameKind.BODY_5) {
                    PacketFrameV3.Body5Frame body5Frame = (PacketFrameV3.Body5Frame)packet;
                    // ECG samples are appended in sorted order: 27 body 5 frames of 9 values plus
                    // 7 from the end frame give 250.
                    data.addECG(body5Frame.values);
                }else if(packet.kind == PacketFrameV3.FrameKind.END) {
                    PacketFrameV3.EndFrame endFrame = (PacketFrameV3.EndFrame)packet;
                    data.addECG(endFrame.values);
                    // index holds the device's CRC value from the end frame until the comparison
                    // below.
                    data.index = endFrame.count;
                }
            }

            // The CRC covers only the trimmed raw content, so a missing or repeated frame shifts
            // the bytes and normally leaves finished false.
            int crc16_fw = CRC16.crc16(data.rawContent);
            data.finished = data.index == crc16_fw;

            LogUtils.d("crc16_fw = "+crc16_fw+", hexString = 0x"+Integer.toHexString(crc16_fw).toUpperCase()
                    +", fwCRC = 0x"+Integer.toHexString(data.index).toUpperCase()
                    +", success = "+data.finished);

            if(!data.finished){
                return;
            }

            List<Motion> accSet = new ArrayList<>();

            // Checked after the CRC: a record can pass the CRC and still be rejected here, and
            // processFrame answers it like a CRC failure.
            if(acc.length!=1620){
                LogUtils.e("0x42: error accBytes collecting, accBytes.length = "+acc.length);
                data.finished = false;
                return;
            }

            if(accCount>0){
                // With 1620 bytes at 6 bytes per sample, the bound check below stops at 270
                // samples (i = 270 gives pos 1620), so the effective maximum is 270 whatever the
                // count.
                accCount = Math.min(accCount, 500);
                for(int i=0;i<accCount;i++){
                    int pos = i * 6;
                    if( pos+5 >= acc.length ){
                        break;
                    }

                    // Each sample is three axis pairs; within a pair, the odd-offset byte is
                    // passed as high and the even-offset byte as low.
                    int ax = readAccelValue(acc[pos+1], acc[pos]);
                    int ay = readAccelValue(acc[pos+3], acc[pos+2]);
                    int az = readAccelValue(acc[pos+5], acc[pos+4]);
                    Motion motion = new Motion(ax, ay, az, getTimeAt(data, tSet, i));
                    accSet.add(motion);
                }
            }

            Motion[] accsData = new Motion[accSet.size()];
            accSet.toArray(accsData);
            data.addACC(accsData);
        }

        /**
         * Maps sample i to the i-th time value. An index past a non-empty list is logged and gets
         * the last time value instead.
         */
        public final int getTimeAt(SampleBuffer sample, List<Integer> tSet, int i){
            if(i<tSet.size() && tSet.size()>0){
                return tSet.get(i);
            }else{
                LogUtils.e("Error time index: "+i
                        +", length = "+tSet.size()
                        +", dataTime = "+sample.getData(DataType.DataKey.time));
            }

            return tSet.get(tSet.size()-1);
        }

        /**
         * A high byte of 0x20 or more marks a negative reading: the unsigned value is subtracted
         * from the number parsed from the hex text 3FFF, one is added and the result is negated.
         * Smaller high bytes return the unsigned value unchanged.
         */
        public final int readAccelValue(byte high, byte low){
            int value = ByteUtils.byte2UnsignedInt(high, low);
            if( ByteUtils.toUnsignedInt(high)>=0x20 ){
                value = (ByteUtils.byte2UnsignedInt(ByteUtils.stringToBytes("3FFF")) - value + 1 )* (-1);
            }
            return value;
        }

        /** Decode a 20 byte data frame sent from the device
         *  First byte:
         *      frame length
         *  Second byte:
         *      sequence number: 0 is the header, 1 to 133 carry the body data,
         *      and 134 marks the end of data
         * **/
        public final PacketFrameV3.Frame decodeFrame(Device device, byte[] content) {
            // Content that is null or not exactly 20 bytes returns null before the retry timer is
            // touched.
            if(content == null || content.length!=20){
                return null;
            }

            PacketFrameV3.Frame dataFrame = null;

            int content_len = ByteUtils.toUnsignedInt(content[0]);
            int content_sequence = ByteUtils.toUnsignedInt(content[1]);

            // Any well-sized frame cancels the pending retry, including one whose sequence matches
            // no branch and yields null, so the retry fires only after a gap with no 20-byte
            // frames.
            handler.removeMessages(MSG_DATA);

            if(content_sequence == 0){
                PacketFrameV3.HeaderFrame headerFrame = new PacketFrameV3.HeaderFrame();
                headerFrame.payload = content;
                headerFrame.length = content_len;
                headerFrame.sequence = content_sequence;

                // Bytes 2 to 5 give a time that is scaled by 1000 and added to the milliseconds in
                // bytes 6 and 7. Bit 0 of byte 8 becomes flag1 and bit 1 becomes flag2, stored
                // later as leadOn and activity.
                long date = TimeUtils.bytes2Time(content[2], content[3], content[4], content[5]);
                long millisecond = ByteUtils.byte2UnsignedInt(content[6], content[7]);
                headerFrame.flag1 = (content[8] & 0x01) == 0x01;
                headerFrame.flag2 = (content[8] & 0x02) == 0x02;
                headerFrame.timestamp = date*1000L + millisecond;


                headerFrame.values = new int[5];
                for(int i=0;i<headerFrame.values.length;i++){
                    // Five big-endian 16-bit values come from bytes 9 to 18; for example, 0x03
                    // 0x20 gives 800. Byte 19 is not read.
                    headerFrame.values[i] = (content[9+i*2] & 0xFF) << 8 | (content[10+i*2] & 0xFF);
                }

                dataFrame = headerFrame;
            }else if(content_sequence == 1){
                PacketFrameV3.Body1Frame body1Frame = new PacketFrameV3.Body1Frame();
                body1Frame.payload = content;
                body1Frame.sequence = content_sequence;
                body1Frame.length = content_len;
                // Bytes 2 and 3 hold the motion sample count. The 16 data bytes start at byte 4,
                // so this frame's acc share is 2 bytes shorter than that of frames 2 to 90.
                body1Frame.count = ByteUtils.byte2UnsignedInt(content[2], content[3]);
                body1Frame.data = new byte[16];
                System.arraycopy(content, 4, body1Frame.data, 0, body1Frame.data.length);

                dataFrame = body1Frame;
            }else if(content_sequence>=2 && content_sequence<=90) {
                PacketFrameV3.Body2Frame body2Frame = new PacketFrameV3.Body2Frame();
                body2Frame.payload = content;
                body2Frame.sequence = content_sequence;
                body2Frame.length = content_len;
                body2Frame.data = new byte[18];
                System.arraycopy(content, 2, body2Frame.data, 0, body2Frame.data.length);

                dataFrame = body2Frame;
            }else if(content_sequence == 91) {
                PacketFrameV3.Body3Frame body3Frame = new PacketFrameV3.Body3Frame();
                body3Frame.payload = content;
                body3Frame.sequence = content_sequence;
                body3Frame.length = content_len;
                body3Frame.data = new byte[2];
                System.arraycopy(content, 2, body3Frame.data, 0, body3Frame.data.length);
                // After the 2 data bytes, bytes 4 to 19 are read as 16 unsigned time values.
                body3Frame.values = new int[16];
                for(int i=0;i<body3Frame.values.length;i++){
                    body3Frame.values[i] = ByteUtils.toUnsignedInt(content[4+i]);
                }

                dataFrame = body3Frame;
            }else if(content_sequence>=92 && content_sequence<=106) {
                PacketFrameV3.Body4Frame body4Frame = new PacketFrameV3.Body4Frame();
                body4Frame.payload = content;
                body4Frame.sequence = content_sequence;
                body4Frame.length = content_len;

                // Frame 106 carries only 2 time values, in bytes 2 and 3; frames 92 to 105 carry
                // 18.
                int size = content_sequence==106?2:18;
                body4Frame.values = new int[size];
                for(int i=0;i<body4Frame.values.length;i++){
                    body4Frame.values[i] = ByteUtils.toUnsignedInt(content[2+i]);
                }

                dataFrame = body4Frame;
            }else if(content_sequence>=107 && content_sequence<=133){
                PacketFrameV3.Body5Frame body5Frame = new PacketFrameV3.Body5Frame();
                body5Frame.payload = content;
                body5Frame.sequence = content_sequence;
                body5Frame.length = content_len;
                body5Frame.values = new int[9];
                for(int i=0;i< body5Frame.values.length;i++){
                    // Nine big-endian signed values fill bytes 2 to 19.
                    body5Frame.values[i] = readSigned16(content[2+i*2], content[3+i*2]);
                }

                dataFrame = body5Frame;
            }else if(content_sequence==134){
                PacketFrameV3.EndFrame endFrame = new PacketFrameV3.EndFrame();
                endFrame.payload = content;
                endFrame.sequence = content_sequence;
                endFrame.length = content_len;
                endFrame.values = new int[7];
                for(int i=0;i< endFrame.values.length;i++){
                    // Seven signed values use bytes 2 to 15; 1+2+i*2 is the low byte at 3+i*2.
                    endFrame.values[i] = readSigned16(content[2+i*2], content[1+2+i*2]);
                }

                // Bytes 16 and 17 hold the value that assembleData compares with the CRC of the
                // raw content.
                endFrame.count = ByteUtils.byte2UnsignedInt(content[16], content[17]);
                dataFrame = endFrame;
            }

            // Sequences 135 to 255 match no branch and return null.
            return dataFrame;
        }

        public final int readSigned16(byte b1, byte b2) {
            int result = ((b1 & 0xFF) << 8) | (b2 & 0xFF);
            // Two's-complement conversion: 0xFF 0xFE gives 65534, and subtracting 65536 gives -2.
            if(result>0x7FFF){ result -= 0xFFFF + 1; }
            return result;
        }
    }

    public static void sendRequest(Handler handler, Device device, int subN, int count) {
        // Uses a 500 ms delay; the count passed in sets how many status 1 retries remain before
        // the give-up.
        scheduleRequest(handler,device,subN,count,500);
    }

    public static void scheduleRequest(Handler handler, Device device, int subN, int count, int timeoutMillis) {
        Message message = Message.obtain();
        message.what = MSG_DATA;
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putInt("subN", subN);
        bundle.putInt("count", count);
        bundle.putInt("timeoutMillis", timeoutMillis);
        message.setData(bundle);
        // Removing first keeps this method from queuing a second chain, so a new request restarts
        // the timer.
        handler.removeMessages(MSG_DATA);
        handler.sendMessageDelayed(message, timeoutMillis);
    }

    public static void sendCommand(Device device, int status, int subN, int timeoutMillis) {
        // A null device is ignored; otherwise status, subN and timeout pass unchanged to
        // AckHandler with a fixed true flag and a DefaultCallback.
        if(device == null){
            return;
        }
        AckHandler.sendAckCommand(device, status, subN, timeoutMillis, true, new DefaultCallback());
    }
}
