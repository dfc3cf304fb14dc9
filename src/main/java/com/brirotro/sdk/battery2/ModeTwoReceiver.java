/*
 * Builds mode-two samples carrying RRI, ECG and RWL values from 20-byte frames and passes each
 * finished one to the listener on the calling thread. receiveData decodes the frame type from the
 * count byte at index 3: 0 is a header, 1 a subhead, 0x02 to 0x24 a body and 0x25 the end. Each
 * frame goes into a single assembler list, which a header clears and an end frame turns into a
 * SampleBuffer in arrival order. No ordering check, acknowledgement or duplicate filter is
 * applied.
 */
package com.brirotro.sdk.battery2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.packet.FrameCodecE;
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

public class ModeTwoReceiver implements DataReceiver {

    /**
     * Each receiver has its own assembler; PacketDispatcher gives each device its own receiver.
     */
    public ModeTwoPackageAssembler assembler = new ModeTwoPackageAssembler();

    @Override
    public void receiveData(Device device, byte[] btValues, DataReceiveListener listener) {
        if (btValues != null && btValues.length == 20) {
            if (btValues[3] == 0) {
                FrameCodecE.HeaderFrameE headerFrame = new FrameCodecE.HeaderFrameE();
                // Byte 10 equal to 1 sets the flag later stored as leadOn.
                headerFrame.flagged = (btValues[10] == 0x01);
                byte[] time = new byte[6];
                System.arraycopy(btValues, 4, time, 0, time.length);
                Date date = ByteConverter.parseDate(time);
                // The parsed date in milliseconds goes into sequence, which later becomes the
                // sample time; a date that parses to null gives 0.
                headerFrame.sequence = date == null ? 0 : date.getTime();
                // Five single-byte unsigned values come from bytes 11 to 15 and are stored as RWL.
                int[] sub_rris = new int[5];
                for (int i = 11; i < 16; i++) {
                    sub_rris[i - 11] = (btValues[i] & 0xFF);
                }
                headerFrame.fields = sub_rris;
                assembler.handlePackage(device, headerFrame);
            } else if (btValues[3] == 0x01) {
                // Subhead: five big-endian unsigned values come from pairs (4,5) to (12,13) and
                // are stored as RRI.
                int[] subRRIValues = new int[5];
                for (int i = 0; i < 10; i++) {
                    if (i % 2 == 0) {
                        int value = (((btValues[i + 4] & 0xFF) << 8) | (btValues[i + 5] & 0xFF));
                        subRRIValues[i / 2] = value;
                    }
                }
                FrameCodecE.SubheadFrameE subheadFrame = new FrameCodecE.SubheadFrameE();
                subheadFrame.values = subRRIValues;
                assembler.handlePackage(device, subheadFrame);
            } else if (btValues[3] > 0x01 && btValues[3] < 0x25) {
                // Body frames cover counts 0x02 to 0x24, which is 35 frames. Each holds seven
                // values from byte pairs (4,5) to (16,17), joined by ByteConverter.combineBytes.
                int[] ecgValues = new int[7];
                for (int i = 2; i < 9; i++) {
                    ecgValues[i - 2] =
                            ByteConverter.combineBytes(btValues[2 * i], btValues[2 * i + 1]);
                }
                FrameCodecE.BodyFrameE bodyFrame = new FrameCodecE.BodyFrameE();
                bodyFrame.values = ecgValues;
                assembler.handlePackage(device, bodyFrame);
            } else if (btValues[3] == 0x25) {
                // End frame: five values come from pairs (4,5) to (12,13).
                int[] ecgValues = new int[5];
                for (int i = 2; i < 7; i++) {
                    ecgValues[i - 2] =
                            ByteConverter.combineBytes(btValues[2 * i], btValues[2 * i + 1]);
                }
                FrameCodecE.EndFrameE endFrame = new FrameCodecE.EndFrameE();
                endFrame.values = ecgValues;
                // Only this call can return a sample; a full set of 35 bodies plus the end gives
                // 35 × 7 + 5 = 250 ECG values.
                SampleBuffer sampleData = assembler.handlePackage(device, endFrame);
                if (sampleData != null) {
                    VitalLog.printI("handleDataReceived -- onReceiveModeData: mode two");
                    LogUtils.v(sampleData.toString());
                    // Magnification and accAccuracy (fixed at 32) are set only here, because the
                    // assembler does not put them.
                    sampleData.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                    sampleData.putData(DataType.DataKey.accAccuracy, 32);
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", sampleData);
                    map.put("type", WorkMode.TWO_RRIECG);
                    // Delivery is synchronous on the thread that called receiveData.
                    if (listener != null) {
                        listener.onReceiveData(device, map);
                    }
                }
            }
        }
    }

    /**
     * Holds the frames received since the last header.
     */
    public static class ModeTwoPackageAssembler {
        public ArrayList<FrameCodecE.FrameE> packages = new ArrayList<>();

        public SampleBuffer handlePackage(Device device, FrameCodecE.FrameE frame) {
            // A header discards any unfinished set and yields nothing.
            if (frame.state == FrameCodecE.StageE.HEADER) {
                packages.clear();
                packages.add(frame);
                return null;
            } else {
                packages.add(frame);
            }
            SampleBuffer result = null;
            if (frame.state == FrameCodecE.StageE.END) {
                SampleBuffer sampleData = new SampleBuffer();
                sampleData.deviceID = device.getId();
                sampleData.deviceSN = device.getSn();
                sampleData.deviceName = device.getName();
                sampleData.deviceModel = device.getModel();

                // Walks the frames in arrival order, reusing the frame parameter as the loop
                // variable.
                for (int i = 0; i < packages.size(); i++) {
                    frame = packages.get(i);
                    if (frame.state == FrameCodecE.StageE.HEADER) {
                        FrameCodecE.HeaderFrameE headerFrameData = (FrameCodecE.HeaderFrameE) frame;
                        sampleData.putData(DataType.DataKey.time, headerFrameData.sequence);
                        sampleData.setTime((headerFrameData.sequence));
                        sampleData.putData(DataType.DataKey.leadOn, headerFrameData.flagged);
                        sampleData.addRWL(headerFrameData.fields);
                    } else if (frame.state == FrameCodecE.StageE.SUBHEAD) {
                        FrameCodecE.SubheadFrameE subheadFrameData = (FrameCodecE.SubheadFrameE) frame;
                        sampleData.addRRI(subheadFrameData.values);
                    } else if (frame.state == FrameCodecE.StageE.BODY) {
                        FrameCodecE.BodyFrameE bodyData = (FrameCodecE.BodyFrameE) frame;
                        sampleData.addECG(bodyData.values);
                    } else if (frame.state == FrameCodecE.StageE.END) {
                        FrameCodecE.EndFrameE endData = (FrameCodecE.EndFrameE) frame;
                        sampleData.addECG(endData.values);
                    }
                }

                // The list is cleared after assembly, so the next set starts empty even if its
                // header is lost.
                packages.clear();
                result = sampleData;
            }
            return result;
        }
    }

}
