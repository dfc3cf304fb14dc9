/*
 * Turns 20-byte packets into complete sample buffers. receiveData hands each packet to the parser,
 * which decodes it by its sequence byte and keeps one frame per sequence. On the end frame the
 * parser sorts and assembles the frames, compares a CRC16 of the body bytes with the end frame's
 * tag, and runs heart-rate detection on the ECG. receiveData then acks with opcode 0 when the CRC
 * matched, or opcode 1 when it did not. Each decoded packet also replaces a pending retry on a
 * main-looper handler; that retry re-requests the next sequence up to three times and then sends
 * opcode 0. The parser's pending list and the static detector state carry over between calls.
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
import com.brirotro.sdk.packet.PacketFrameV11;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Desc  : receive data from bluetooth then conversion to data
 */
public class FrameDataReceiver implements DataReceiver {

   /**
    * Holds the frames of the batch in progress between receiveData calls, so one receiver must
    * serve one packet stream.
    */
   public FramePacketParser parser = new FramePacketParser();

   static {
      // Clears the detector's static state once, when the class loads; every receiver instance
      // then feeds the same detector.
      HeartRateDetector.reset();
   }

   /**
    * collectFrame returns null while a batch is incomplete, or for a duplicate or undecodable
    * packet, and in those cases nothing is acked here. A finished buffer is delivered under the
    * key "data"; an unfinished one (CRC mismatch) is not delivered.
    */
   @Override
   public void receiveData(Device device, byte[] value, DataReceiveListener receiveListener) {
      // collect to frame
      SampleBuffer tmpSampleBuffer = parser.collectFrame(device, value);
      if (tmpSampleBuffer != null) {
         if (tmpSampleBuffer.finished) {// conversion data to callback
            Map<String, Object> receivedData = new HashMap<>();
            receivedData.put("data", tmpSampleBuffer);
            if (receiveListener != null) {
               receiveListener.onReceiveData(device, receivedData);
            }
            // Acks whether or not a listener is registered.
            sendOperate(device, 0, 255, 3000);
         } else {
            sendOperate(device, 1, 255, 3000);
         }
      }
   }

   /**
    * What-code for retry messages; scheduleRetryWithTimeout removes all of them before posting, so
    * this handler holds at most one pending retry.
    */
   public static final int MSG_RETRY = 10024;

   /**
    * Inner, non-static class: its retry path calls the outer sendOperate and
    * scheduleRetryWithTimeout.
    */
   public class FramePacketParser implements Handler.Callback {

      public ArrayList<PacketFrameV11.Frame> pendingPackets = new ArrayList<>();
      /**
       * Retries run on the main thread; handleMessage reads only the message bundle and never
       * touches pendingPackets.
       */
      public Handler handler = new Handler(Looper.getMainLooper(), this);

      @Override
      public boolean handleMessage(Message msg) {
         if (msg.what == MSG_RETRY) {
            Bundle bundle = msg.getData();
            Device device = (Device) bundle.getSerializable("device");
            int subN = bundle.getInt("subN");
            int count = bundle.getInt("count");
            int timeoutMillis = bundle.getInt("timeoutMillis");
            // With count starting at 0 from decodeFrame, the request is resent at counts 0, 1 and
            // 2, each 500 ms apart; count 3 gives up with opcode 0 and subN 255.
            if (count < 3) {
               sendOperate(device, 1, subN, timeoutMillis);
               scheduleRetryWithTimeout(handler, device, subN, count + 1, timeoutMillis);
            } else {
               sendOperate(device, 0, 255, 3000);
            }
         }
         return false;
      }

      public Handler getHandler() {
         return handler;
      }

      /**
       * Returns a buffer only when an END frame arrives, even if earlier sequences are missing;
       * those are recorded by fillMissingIndexes.
       */
      public SampleBuffer collectFrame(Device device, byte[] value) {
         PacketFrameV11.Frame tmpFrame = decodeFrame(device, value);
         if (tmpFrame == null) return null;
         // A header starts a new batch, so frames left over from an unfinished batch are dropped.
         if (tmpFrame.kind == PacketFrameV11.FrameKind.HEADER && !ListUtils.isEmpty(pendingPackets)) {
            pendingPackets.clear();
         }
         // A frame resent after a retry is kept only once.
         for (PacketFrameV11.Frame existing : pendingPackets) {
            if (existing.sequence == tmpFrame.sequence) return null;
         }
         pendingPackets.add(tmpFrame);
         // Once assembled, the frames are cleared, so the next batch starts empty.
         if (tmpFrame.kind == PacketFrameV11.FrameKind.END) {
            // End Frame
            SampleBuffer tmpSampleBuffer = new SampleBuffer();
            tmpSampleBuffer.deviceID = device.getId();// device id
            tmpSampleBuffer.deviceSN = device.getSn();// device sn
            tmpSampleBuffer.deviceName = device.getName();// device name
            tmpSampleBuffer.deviceModel = device.getModel();
            tmpSampleBuffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
            tmpSampleBuffer.putData(DataType.DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
            // assemble frames
            assembleData(pendingPackets, tmpSampleBuffer);
            // clear
            pendingPackets.clear();


            // 128 is passed as the sample rate; a full batch carries 3 + 13×9 + 8 = 128 ECG
            // values.
            int[] ecg = (int[])tmpSampleBuffer.getData(DataType.DataKey.ecg);
            // detectBeats is true only when this call found a new beat; getHeartRate then clears
            // that flag.
            if (HeartRateDetector.detectBeats(ecg, 128)){
               tmpSampleBuffer.putData(DataType.DataKey.hr, HeartRateDetector.getHeartRate());
            }
            return tmpSampleBuffer;
         }
         return null;
      }

      /**
       * record the sequence numbers 0..16 that are missing from the packages
       */
      public final void fillMissingIndexes(SampleBuffer sampleBuffer, ArrayList<PacketFrameV11.Frame> packages) {
         // Expects packages sorted by sequence with no duplicates; collectFrame keeps each
         // sequence once.
         sampleBuffer.values = new ArrayList<>();
         // Walks 0..16 alongside the sorted list; for example, sequences 0, 1 and 3..16 leave
         // values = [2].
         int j = 0;
         // Seventeen expected sequences: 0x00 header through 0x10 end.
         for (int i = 0; i < 17; i++) {
            if (j < packages.size() && i == packages.get(j).sequence) {
               j += 1;
            } else {
               sampleBuffer.values.add(i);
            }
         }

      }

      /**
       * assemble all frame to sample buffer
       */
      public final void assembleData(ArrayList<PacketFrameV11.Frame> packages, SampleBuffer tmpSampleBuffer) {

         // Sequences are 0..16 from decodeFrame, so the subtraction cannot overflow. Sorting puts
         // END last.
         Collections.sort(packages, new Comparator<PacketFrameV11.Frame>() {
            @Override
            public int compare(PacketFrameV11.Frame t0, PacketFrameV11.Frame t1) {
               return t0.sequence - t1.sequence;
            }
         });

         // Stays 0 if no header frame arrived, so the time is then only the counter.
         long timestamp = 0;
         for (PacketFrameV11.Frame p : packages) {
            // Extra content gets every frame's full 20 bytes, the end frame included.
            tmpSampleBuffer.appendExtraContent(p.header);
            if (p.kind != PacketFrameV11.FrameKind.END) {
               // Drops the marker and sequence bytes, keeping 18 bytes per data frame; a full
               // batch gives 16 × 18 = 288 bytes for the CRC.
               byte[] rawBytes = new byte[p.header.length - 2];// without the two leading bytes
               System.arraycopy(p.header, 2, rawBytes, 0, p.header.length - 2);
               tmpSampleBuffer.appendRawContent(rawBytes);
            }
            if (p.kind == PacketFrameV11.FrameKind.HEADER) {
               PacketFrameV11.HeaderFrame p1 = (PacketFrameV11.HeaderFrame) p;
               timestamp = p1.timestamp;
               tmpSampleBuffer.putData(DataType.DataKey.leadOn, p1.flag1);
               tmpSampleBuffer.putData(DataType.DataKey.activity, p1.flag2);
               tmpSampleBuffer.addRRI(p1.values);
               tmpSampleBuffer.addACC(p1.motion);
            } else if (p.kind == PacketFrameV11.FrameKind.BODY_1) {
               PacketFrameV11.Body1Frame p2 = (PacketFrameV11.Body1Frame) p;
               tmpSampleBuffer.addACC(p2.motions);
               tmpSampleBuffer.addECG(p2.values);
            } else if (p.kind == PacketFrameV11.FrameKind.BODY_2) {
               PacketFrameV11.Body2Frame p2 = (PacketFrameV11.Body2Frame) p;
               tmpSampleBuffer.addECG(p2.values);
            } else if (p.kind == PacketFrameV11.FrameKind.BODY_3) {
               PacketFrameV11.Body3Frame p2 = (PacketFrameV11.Body3Frame) p;
               tmpSampleBuffer.addECG(p2.values);
               // count is below 1000, so it fills the low three decimal digits; for example,
               // timestamp 1000 and count 250 give 1000250.
               tmpSampleBuffer.putData(DataType.DataKey.time, timestamp * 1000 + p2.count);
               tmpSampleBuffer.setTime(timestamp * 1000 + p2.count);
            } else if (p.kind == PacketFrameV11.FrameKind.END) {
               tmpSampleBuffer.index = ((PacketFrameV11.EndFrame) p).tag;
               int crc16_fw = CRC16.crc16(tmpSampleBuffer.rawContent);
               LogUtils.d("crc16_fw = " + crc16_fw + ", hexString = 0x" + Integer.toHexString(crc16_fw).toUpperCase());
               // END sorts last, so rawContent already holds every data frame when the CRC is
               // computed; finished is true only on a match with the tag.
               tmpSampleBuffer.finished = tmpSampleBuffer.index == crc16_fw;
               fillMissingIndexes(tmpSampleBuffer, packages);
            }
         }
      }

      /**
       * Decode a single 20-byte frame
       */
      public final PacketFrameV11.Frame decodeFrame(Device device, byte[] value) {
         if (value == null || value.length != 20) return null;
         if (value[0] != 0x30 && value[0] != 0x31) return null;

         // a frame arrived: reschedule the retry for the next sequence number
         handler.removeMessages(MSG_RETRY);
         if (value[1] < 0x10) {
            // For example, sequence 5 arriving with no further packet within 500 ms leads to a
            // request for subN 6 at count 0.
            scheduleRetryWithTimeout(handler, device, value[1] + 1, 0, 500);
         }

         // Sequence byte layout: 0 header, 1 body 1, 2..14 body 2, 15 body 3, 16 end; any other
         // value yields null.
         if (value[1] == 0x00) {
            PacketFrameV11.HeaderFrame tmpFrame = new PacketFrameV11.HeaderFrame();
            tmpFrame.header = value;
            tmpFrame.length = value[0];
            tmpFrame.sequence = value[1];
            tmpFrame.timestamp = TimeUtils.bytes2Time(value[2], value[3], value[4], value[5]);
            // Bits 0 and 1 of byte 6 become the lead-on and activity flags in assembleData.
            tmpFrame.flag1 = (value[6] & 0x01) == 0x01;
            tmpFrame.flag2 = (value[6] & 0x02) == 0x02;
            tmpFrame.values = new int[5];
            // Five big-endian unsigned 16-bit values from bytes 7..16; for example, 0x03 0x20
            // gives 800.
            tmpFrame.values[0] = ((value[7] & 0xFF) << 8) | (value[8] & 0xFF);
            tmpFrame.values[1] = ((value[9] & 0xFF) << 8) | (value[10] & 0xFF);
            tmpFrame.values[2] = ((value[11] & 0xFF) << 8) | (value[12] & 0xFF);
            tmpFrame.values[3] = ((value[13] & 0xFF) << 8) | (value[14] & 0xFF);
            tmpFrame.values[4] = ((value[15] & 0xFF) << 8) | (value[16] & 0xFF);
            // Bytes 17..19 hold one motion sample.
            Motion motion = new Motion(value[17], value[18], value[19]);
            tmpFrame.motion = motion;
            return tmpFrame;

         } else if (value[1] == 0x01) {
            PacketFrameV11.Body1Frame tmpFrame = new PacketFrameV11.Body1Frame();
            tmpFrame.header = value;
            tmpFrame.length = value[0];
            tmpFrame.sequence = value[1];
            // Bytes 2..13 hold four 3-byte motion samples, and bytes 14..19 hold three ECG values.
            tmpFrame.motions = new Motion[4];
            tmpFrame.motions[0] = new Motion(value[2], value[3], value[4]);
            tmpFrame.motions[1] = new Motion(value[5], value[6], value[7]);
            tmpFrame.motions[2] = new Motion(value[8], value[9], value[10]);
            tmpFrame.motions[3] = new Motion(value[11], value[12], value[13]);
            tmpFrame.values = new int[3];
            for (int i = 0; i < 3; i++) {
               tmpFrame.values[i] = ByteConverter.toInt(value[14 + 2 * i], value[14 + 2 * i + 1]);
            }
            return tmpFrame;

         } else if (0x01 < value[1] && value[1] < 0x0F) {
            PacketFrameV11.Body2Frame tmpFrame = new PacketFrameV11.Body2Frame();
            tmpFrame.header = value;
            tmpFrame.length = value[0];
            tmpFrame.sequence = value[1];
            // Bytes 2..19 hold nine 2-byte ECG values.
            tmpFrame.values = new int[9];
            for (int i = 0; i < 9; i++) {
               tmpFrame.values[i] = ByteConverter.toInt(value[2 + 2 * i], value[2 + 2 * i + 1]);
            }
            return tmpFrame;

         } else if (value[1] == 0x0F) {
            PacketFrameV11.Body3Frame tmpFrame = new PacketFrameV11.Body3Frame();
            tmpFrame.header = value;
            tmpFrame.length = value[0];
            tmpFrame.sequence = value[1];
            tmpFrame.values = new int[8];
            for (int i = 0; i < 8; i++) {
               tmpFrame.values[i] = ByteConverter.toInt(value[2 + 2 * i], value[2 + 2 * i + 1]);
            }
            // Bytes 2..17 hold eight ECG values; the unsigned counter in bytes 18..19 is reduced
            // mod 1000, so 1234 becomes 234.
            tmpFrame.count = ByteUtils.byte2UnsignedInt(value[18], value[19]) % 1000;
            return tmpFrame;

         } else if (value[1] == 0x10) {
            PacketFrameV11.EndFrame tmpFrame = new PacketFrameV11.EndFrame();
            tmpFrame.header = value;
            tmpFrame.length = value[0];
            tmpFrame.sequence = value[1];
            // Unsigned 16-bit value that assembleData compares with the CRC16 of the raw content.
            tmpFrame.tag = ByteUtils.byte2UnsignedInt(value[2], value[3]);
            return tmpFrame;
         }
         return null;
      }

   }

   /**
    * Uses the 500 ms delay that decodeFrame also uses.
    */
   public void scheduleRetry(Handler handler, Device device, int subN, int count) {
      scheduleRetryWithTimeout(handler, device, subN, count, 500);
   }

   /**
    * Removing first means only the latest scheduled retry survives. Device goes into the Bundle as
    * Serializable and is read back in handleMessage.
    */
   public void scheduleRetryWithTimeout(Handler handler, Device device, int subN, int count, int timeoutMillis) {
      Message message = Message.obtain();
      message.what = MSG_RETRY;
      Bundle bundle = new Bundle();
      bundle.putSerializable("device", device);
      bundle.putInt("subN", subN);
      bundle.putInt("count", count);
      bundle.putInt("timeoutMillis", timeoutMillis);
      message.setData(bundle);
      handler.removeMessages(MSG_RETRY);
      handler.sendMessageDelayed(message, timeoutMillis);
   }

   public void sendOperate(Device device, int opcode, int subN, int timeoutMillis) {
      // A null device, such as one missing from a retry bundle, sends nothing.
      if (device == null)
         return;
      AckHandler.sendAckCommand(device, opcode, subN, timeoutMillis, true, new DefaultCallback());
   }

}
