/*
 * Builds mode-three samples from 20-byte frames and passes each finished one straight to the
 * listener on the calling thread. receiveData decodes header, body or end frames by the count byte
 * at index 3, marks a frame as ready when byte 2 is 0x06, and feeds it to the assembler. The
 * assembler keeps ready and non-ready frames in separate lists. Each list is reset by its own
 * header and turned into a SampleBuffer by its own end frame, so the two streams can interleave.
 * No ordering check, acknowledgement or duplicate filter is applied.
 */
package com.brirotro.sdk.battery2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.packet.FrameCodecD;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ModeThreeReceiver implements DataReceiver {

    /**
     * Each receiver has its own assembler; PacketDispatcher gives each device its own receiver,
     * so frames of different devices are not mixed.
     */
    public ModeThreePackageAssembler assembler = new ModeThreePackageAssembler();

    @Override
    public void receiveData(Device device, byte[] btValues, DataReceiveListener listener) {
        if (btValues != null && btValues.length == 20) {
            // Header frame: byte 10 equal to 1 sets the flag stored as leadOn, and bytes 4 to 9
            // hold the date, which gives 0 if it parses to null.
            if (btValues[3] == 0) {
                FrameCodecD.HeaderFrameD headerFrame = new FrameCodecD.HeaderFrameD();
                headerFrame.flagged = (btValues[10] == 0x01);
                byte[] time = new byte[6];
                System.arraycopy(btValues, 4, time, 0, time.length);
                Date date = ByteConverter.parseDate(time);
                headerFrame.timestamp = date == null ? 0 : date.getTime();
                // ready decides which of the assembler's two lists the frame joins.
                headerFrame.ready = (btValues[2] == 0x06);
                assembler.handlePackage(device, headerFrame);
            } else if (btValues[3] == 0x01 ||
                    btValues[3] == 0x02 ||
                    btValues[3] == 0x03) {
                // Count bytes 1 to 3 mark body frames of seven big-endian unsigned values. The
                // loop skips odd i, so i = 0, 2, ..., 12 read byte pairs (4,5) through (16,17)
                // into slots 0 to 6.
                FrameCodecD.BodyFrameD bodyFrame = new FrameCodecD.BodyFrameD();
                int[] bodyValues = new int[7];
                for (int i = 0; i < 14; i++) {
                    if (i % 2 == 0) {
                        int value = (((btValues[i + 4] & 0xFF) << 8) | (btValues[i + 5] & 0xFF));
                        bodyValues[i / 2] = value;
                    }
                }
                bodyFrame.values = bodyValues;
                bodyFrame.ready = (btValues[2] == 0x06);
                assembler.handlePackage(device, bodyFrame);
            } else if (btValues[3] == 0x04) {
                // End frame (count 4): four values come from pairs (4,5), (6,7), (8,9) and
                // (10,11).
                FrameCodecD.EndFrameD endFrame = new FrameCodecD.EndFrameD();
                int[] endValues = new int[4];
                for (int i = 0; i < 8; i++) {
                    if (i % 2 == 0) {
                        int value = (((btValues[i + 4] & 0xFF) << 8) | (btValues[i + 5] & 0xFF));
                        endValues[i / 2] = value;
                    }
                }
                endFrame.values = endValues;
                endFrame.ready = (btValues[2] == 0x06);
                // Only this end-frame call can return a sample; header and body calls always
                // return null.
                SampleBuffer sampleData = assembler.handlePackage(device, endFrame);
                if (sampleData != null) {
                    VitalLog.printI("handleDataReceived -- onReceiveModeData: mode three");
                    LogUtils.v(sampleData.toString());
                    // accAccuracy is put here as a fixed 32 after the assembler has already put
                    // the device's value.
                    sampleData.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                    sampleData.putData(DataType.DataKey.accAccuracy, 32);
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", sampleData);
                    map.put("type", WorkMode.THREE_RRI);
                    // Delivery is synchronous on the thread that called receiveData.
                    if (listener != null) {
                        listener.onReceiveData(device, map);
                    }
                }
            }
        }
    }

    /**
     * primaryPackages holds frames with ready false, and secondaryPackages holds frames with ready
     * true.
     */
    public static class ModeThreePackageAssembler {
        public ArrayList<FrameCodecD.FrameD> primaryPackages = new ArrayList<>();
        public ArrayList<FrameCodecD.FrameD> secondaryPackages = new ArrayList<>();

        public SampleBuffer handlePackage(Device device, FrameCodecD.FrameD frame) {
            SampleBuffer result = null;
            boolean ready = frame.ready;
            // ready frames and the other frames are collected in separate lists
            if (ready) {
                // A header resets only its own list and yields nothing.
                if (frame.state == FrameCodecD.StageD.HEADER) {
                    secondaryPackages.clear();
                    secondaryPackages.add(frame);
                    return result;
                }
                secondaryPackages.add(frame);
            } else {
                if (frame.state == FrameCodecD.StageD.HEADER) {
                    primaryPackages.clear();
                    primaryPackages.add(frame);
                    return result;
                }
                primaryPackages.add(frame);
            }
            // An end frame is assembled from its own list, which is then emptied; frames received
            // without a header before them still count.
            if (frame.state == FrameCodecD.StageD.END) {
                SampleBuffer sampleData = new SampleBuffer();
                sampleData.deviceID = device.getId();
                sampleData.deviceSN = device.getSn();
                sampleData.deviceName = device.getName();
                sampleData.deviceModel = device.getModel();
                sampleData.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                sampleData.putData(DataType.DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
                if (ready) {
                    fillData(secondaryPackages, sampleData);
                    secondaryPackages.clear();
                } else {
                    fillData(primaryPackages, sampleData);
                    primaryPackages.clear();
                }
                result = sampleData;
            }
            return result;
        }

        /**
         * Merges frames in arrival order without sorting or counting them; for example a header,
         * three bodies and an end add 3 × 7 + 4 = 25 RRI values. time and leadOn are set only when
         * a header is in the list, and flash takes the end frame's ready flag.
         */
        public final void fillData(ArrayList<FrameCodecD.FrameD> packageData, SampleBuffer sampleBuffer) {
            for (int i = 0; i < packageData.size(); i++) {
                FrameCodecD.FrameD frame = packageData.get(i);
                if (frame.state == FrameCodecD.StageD.HEADER) {
                    FrameCodecD.HeaderFrameD headerFrameData = (FrameCodecD.HeaderFrameD) frame;
                    sampleBuffer.putData(DataType.DataKey.time, headerFrameData.timestamp);
                    sampleBuffer.setTime((headerFrameData.timestamp));
                    sampleBuffer.putData(DataType.DataKey.leadOn, headerFrameData.flagged);
                } else if (frame.state == FrameCodecD.StageD.BODY) {
                    FrameCodecD.BodyFrameD bodyData = (FrameCodecD.BodyFrameD) frame;
                    sampleBuffer.addRRI(bodyData.values);
                } else if (frame.state == FrameCodecD.StageD.END) {
                    FrameCodecD.EndFrameD endData = (FrameCodecD.EndFrameD) frame;
                    sampleBuffer.addRRI(endData.values);
                    sampleBuffer.putData(DataType.DataKey.flash, endData.ready);
                }
            }
        }
    }
}
