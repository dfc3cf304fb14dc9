/*
 * Turns 20-byte mode-one notifications into samples and hands each new sample to a listener on the
 * main thread. receiveData picks one of two per-receiver buffers by byte 2. That buffer decodes
 * the frame with parseFrame and collects frames until an end frame arrives. fillPackages then
 * sorts and merges the frames into a SampleBuffer and marks whether the four frames had
 * consecutive codes. After each end frame the buffer sends an acknowledgement or a resend request
 * through sendCommand, and receiveData drops the sample unless its timestamp is newer than the
 * last one accepted for its flash or normal kind.
 */
package com.brirotro.sdk.battery2;

import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.packet.FrameCodecC;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.BleParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ModeOneReceiver implements DataReceiver {

    public static final String KEY_DEVICE = "device";
    public static final String KEY_SUB_N = "subN";
    public static final String KEY_COUNT = "count";
    public static final String KEY_IS_FLASH = "isFlash";
    public static final String KEY_TIMEOUT_MILLIS = "timeoutMillis";
    public static final int ACTION_CODE = 10024;
    /**
     * Flash frames (byte 2 = 0x02) and normal frames (byte 2 = 0x01) are gathered apart, so an
     * interleaved frame of one kind never lands in the other kind's list or retry count.
     */
    public ModeOnePackageBuffer flashBuffer = new ModeOnePackageBuffer();
    public ModeOnePackageBuffer normalBuffer = new ModeOnePackageBuffer();
    /**
     * Listener callbacks go through this handler, so they run on the main thread after receiveData
     * has returned.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Newest timestamp accepted for non-flash samples; a sample at or below it is dropped. It
     * starts at 0, so a sample whose header date gave timestamp 0 is dropped as well.
     */
    public long lastNormalTime;
    /**
     * Same rule as lastNormalTime, applied to samples whose flash entry is true.
     */
    public long lastFlashTime;

    /**
     * Splits a frame by its count byte at index 3: 0 gives a header, values below 3 give body
     * frames, 3 gives the end frame, and anything else gives null. Two-byte values are read as
     * big-endian unsigned pairs. Indexes up to 17 are read without a length check here.
     */
    public static FrameCodecC.FrameC parseFrame(byte[] btValues) {
        byte count = btValues[3];
        if (count == 0) {
            FrameCodecC.HeaderFrameC headerFrame = new FrameCodecC.HeaderFrameC();
            headerFrame.payload = btValues;
            headerFrame.length = btValues[2];
            headerFrame.count = btValues[3];
            // Byte 10 equal to 1 sets the flag later stored as leadOn, and bytes 4 to 9 hold the
            // date.
            headerFrame.flagged = (btValues[10] == 0x01);
            byte[] time = new byte[6];
            System.arraycopy(btValues, 4, time, 0, time.length);
            Date date = ByteConverter.parseDate(time);
            // A date that parses to null leaves the timestamp at 0.
            headerFrame.timestamp = date == null ? 0 : date.getTime();

            // Three values come from byte pairs (11,12), (13,14) and (15,16); for example bytes
            // 0x03, 0x20 give 800.
            int[] sub_rris = new int[3];
            for (int i = 6; i < 9; i++) {

                sub_rris[i - 6] =
                        (((btValues[2 * i - 1] & 0xFF) << 8) | (btValues[2 * i] & 0xFF));
            }
            headerFrame.fields = sub_rris;
            return headerFrame;
        } else if (btValues[3] < 0x03) {
            // Count bytes 1 and 2 land here, as does any count byte whose signed value is
            // negative.
            FrameCodecC.BodyFrameC bodyFrame = new FrameCodecC.BodyFrameC();
            bodyFrame.payload = btValues;
            bodyFrame.length = btValues[2];
            bodyFrame.count = btValues[3];

            // One value comes from bytes 4 and 5.
            int[] rris = new int[1];
            rris[0] = (((btValues[4] & 0xFF) << 8) | (btValues[5] & 0xFF));
            bodyFrame.values = rris;

            // Four motions of three single-byte axes each come from bytes 6-8, 9-11, 12-14 and
            // 15-17, with each byte passed through checkOneByteValue.
            Motion[] accs = new Motion[4];
            for (int i = 2; i < 6; i++) {
                accs[i - 2] = new Motion(BleParserUtils.checkOneByteValue(btValues[3 * i] & 0xFF),
                        BleParserUtils.checkOneByteValue(btValues[3 * i + 1] & 0xFF),
                        BleParserUtils.checkOneByteValue(btValues[3 * i + 2] & 0xFF));
            }
            bodyFrame.motions = accs;
            return bodyFrame;
        } else if (btValues[3] == 0x03) {
            FrameCodecC.EndFrameC endFrame = new FrameCodecC.EndFrameC();
            endFrame.payload = btValues;
            endFrame.length = btValues[2];
            endFrame.count = btValues[3];

            // Five single-byte unsigned values come from bytes 12 to 16 and are later stored as
            // RWL.
            int[] counts = new int[5];
            for (int i = 12; i < 17; i++) {
                counts[i - 12] = (btValues[i] & 0xFF);
            }
            // Two motions come from bytes 6-8 and 9-11.
            Motion[] accs = new Motion[2];
            for (int i = 2; i < 4; i++) {
                accs[i - 2] = new Motion(BleParserUtils.checkOneByteValue(btValues[3 * i] & 0xFF),
                        BleParserUtils.checkOneByteValue(btValues[3 * i + 1] & 0xFF),
                        BleParserUtils.checkOneByteValue(btValues[3 * i + 2] & 0xFF));
            }
            endFrame.motions = accs;
            endFrame.counts = counts;
            return endFrame;
        }
        return null;
    }

    /**
     * Only 20-byte arrays are handled, and a byte 2 other than 1 or 2 is ignored. A non-null
     * sample comes back only once an end frame completes a set in that buffer.
     */
    @Override
    public void receiveData(final Device device, byte[] data, final DataReceiveListener listener) {
        if (data != null && data.length == 20) {
            SampleData sampleData = null;
            if (data[2] == 0x02) {
                // flash
                sampleData = flashBuffer.receiveFrame(device, data);
            } else if (data[2] == 0x01) {
                // normal
                sampleData = normalBuffer.receiveFrame(device, data);
            }
            if (sampleData != null) {
                // Without a time entry the sample is dropped before the duplicate filter or
                // delivery.
                Object time = sampleData.getData(DataType.DataKey.time);
                if (time == null) {
                    return;
                }
                long timeStamp = (long) time;
                // The kind used by the filter comes from the flash entry, which is set from the
                // end frame, not from the buffer that byte 2 chose.
                boolean flash = (boolean) sampleData.getData(DataType.DataKey.flash);
                if (flash) {
                    // Example: after timestamp 1000 is accepted, a repeat at 1000 or an older 900
                    // is dropped, while 1001 is accepted and becomes the new mark.
                    if (lastFlashTime >= timeStamp) {
                        // already received package, ignore
                        return;
                    }
                    lastFlashTime = timeStamp;
                } else {
                    if (lastNormalTime >= timeStamp) {
                        // already received package, ignore
                        return;
                    }
                    lastNormalTime = timeStamp;
                }
                VitalLog.printI("handleDataReceived -- onReceiveModeData: mode one");
                LogUtils.v(sampleData.toString());
                // The listener receives the sample under "data" and the mode under "type".
                final Map map = new HashMap();
                map.put("data", sampleData);
                map.put("type", WorkMode.ONE_RRIACC);
                // With a null listener nothing is delivered, but the timestamp mark has already
                // moved forward.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceiveData(device, map);
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects frames of one kind between a header and an end frame, and counts resend requests
     * for incomplete sets.
     */
    public static class ModeOnePackageBuffer {
        /**
         * Resend requests sent since the last complete or abandoned set; the value reaches at most
         * 3.
         */
        public int retryCount = 0;
        public ArrayList<FrameCodecC.FrameC> packages = new ArrayList<>();

        public SampleData receiveFrame(Device device, byte[] value) {
            FrameCodecC.FrameC frame = decodePackage(device, value);
            // A null frame (wrong length or unknown count byte) is discarded without touching the
            // list.
            return frame == null ? null : handlePackage(device, frame, packages);
        }

        /**
         * Rejects null input and any length other than 20 before parseFrame reads up to index 17.
         */
        public final FrameCodecC.FrameC decodePackage(Device device, byte[] value) {
            if (value == null || value.length != 20) {
                return null;
            }
            // parse data frame
            return parseFrame(value);
        }

        public final SampleData handlePackage(Device device, FrameCodecC.FrameC frame, ArrayList<FrameCodecC.FrameC> packages) {
            SampleBuffer sampleData = null;
            // A header starts a new set and discards any frames left from an unfinished one.
            if (frame.state == FrameCodecC.StageC.HEADER) {
                packages.clear();
            }
            // Frames that arrive with no header before them still build up here until the next
            // header or end frame.
            packages.add(frame);
            // Only an end frame triggers assembly; every other frame returns null.
            if (frame.state == FrameCodecC.StageC.END) {
                sampleData = new SampleBuffer();
                sampleData.deviceID = device.getId();
                sampleData.deviceSN = device.getSn();
                sampleData.deviceName = device.getName();
                sampleData.deviceModel = device.getModel();
                sampleData.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
                sampleData.putData(DataType.DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
                fillData(packages, sampleData);

                // Each end frame sends exactly one command with this set's flash flag, subN 255
                // and a 3000 ms timeout: operate 0 for a complete set or when giving up, and
                // operate 1 to ask for a resend.
                if (sampleData.finished) {
                    retryCount = 0;
                    sendCommand(device, 0, (boolean) sampleData.getData(DataType.DataKey.flash),
                            255, 3 * 1000);
                } else if (retryCount < 3) {
                    sendCommand(device, 1, (boolean) sampleData.getData(DataType.DataKey.flash),
                            255, 3 * 1000);
                    retryCount++;
                    // The resent packet is delivered instead of this incomplete one.
                    sampleData = null;
                } else {
                    retryCount = 0;
                    sendCommand(device, 0, (boolean) sampleData.getData(DataType.DataKey.flash),
                            255, 3 * 1000);
                }
                // The list is emptied whatever the outcome, so the next set starts from nothing.
                packages.clear();
            }
            // An unfinished sample is returned only when no resend was asked for (the fourth
            // failure). The caller still delivers it unless the timestamp filter drops it.
            return sampleData;
        }
    }

    /**
     * Forwards to sendCommandWithCallback with every argument passed on unchanged.
     */
    public static void sendCommand(final Device device, final int operate, final boolean isFlash,
                                   final int subN, final int timeoutMillis) {
        sendCommandWithCallback(device, operate, isFlash, subN, timeoutMillis);
    }

    /**
     * Sends through AckHandler.sendFlashCommand with the fixed arguments 2 and true and a new
     * DefaultCallback.
     */
    public static void sendCommandWithCallback(Device device, final int operate, final boolean isFlash, final int subN, final int timeoutMillis) {
        AckHandler.sendFlashCommand(
                device,
                operate,
                subN,
                timeoutMillis,
                isFlash,
                2,
                true,
                new DefaultCallback());
    }

    /**
     * Merges the frames in count order, so RRI values run from the header fields through each body
     * value, and ACC values run from the body motions to the end motions. finished is set only for
     * exactly four frames whose readCode values rise by one at each step.
     */
    public static SampleBuffer fillPackages(ArrayList<FrameCodecC.FrameC> packages, SampleBuffer sampleData) {
        // The caller's list is sorted in place, so arrival order is lost.
        Collections.sort(packages, new Comparator<FrameCodecC.FrameC>() {
            @Override
            public int compare(FrameCodecC.FrameC o1, FrameCodecC.FrameC o2) {
                return o1.count - o2.count;
            }
        });
        boolean intact = packages.size() == 4;
        boolean continuously = true;
        for (FrameCodecC.FrameC frame : packages) {
            // Every raw payload is appended to the extra content, including payloads from sets
            // that fail the checks.
            sampleData.appendExtraContent(frame.payload);
            continuously = continuously && ByteConverter.isContinuous(frame.payload);
            if (frame.state == FrameCodecC.StageC.HEADER) {
                FrameCodecC.HeaderFrameC headerFrameData = (FrameCodecC.HeaderFrameC) frame;

                sampleData.putData(DataType.DataKey.time, headerFrameData.timestamp);
                sampleData.setTime((headerFrameData.timestamp));
                sampleData.putData(DataType.DataKey.leadOn, headerFrameData.flagged);

                sampleData.addRRI(headerFrameData.fields);
            } else if (frame.state == FrameCodecC.StageC.BODY) {
                FrameCodecC.BodyFrameC bodyData = (FrameCodecC.BodyFrameC) frame;

                sampleData.addRRI(bodyData.values);
                sampleData.addACC(bodyData.motions);
            } else if (frame.state == FrameCodecC.StageC.END) {
                FrameCodecC.EndFrameC endData = (FrameCodecC.EndFrameC) frame;

                sampleData.addACC(endData.motions);
                sampleData.addRWL(endData.counts);
                // flash takes isWide() from the end frame.
                sampleData.putData(DataType.DataKey.flash, endData.isWide());
            }
        }

        // Example: four frames with readCode 10, 11, 12, 13 pass. A missing body leaves three
        // frames and a duplicate makes five, and either case fails with a warning.
        if (packages.size() == 4) {
            boolean ordered = false;
            FrameCodecC.FrameC header = packages.get(0);
            FrameCodecC.FrameC body1 = packages.get(1);
            FrameCodecC.FrameC body2 = packages.get(2);
            FrameCodecC.FrameC end = packages.get(3);
            if (body1.readCode() - header.readCode() == 1 &&
                    body2.readCode() - body1.readCode() == 1 &&
                    end.readCode() - body2.readCode() == 1) {
                ordered = true;
            }
            intact = ordered;
        } else {
            intact = false;
            LogUtils.w("package size error, size = " + packages.size());
        }

        sampleData.finished = intact;
        return sampleData;
    }

    /**
     * Same result as fillPackages.
     */
    public static SampleBuffer fillData(ArrayList<FrameCodecC.FrameC> packages, SampleBuffer sampleData) {
        return fillPackages(packages, sampleData);
    }

    /**
     * Clears both marks so that the next sample of either kind with a positive timestamp is
     * accepted.
     */
    public void resetTimestamps() {
        lastNormalTime = 0;
        lastFlashTime = 0;
    }

}
