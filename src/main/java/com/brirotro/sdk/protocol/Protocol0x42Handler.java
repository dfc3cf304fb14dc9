/*
 * Splits each 0x42 frame into named byte buffers according to the frame index in frame[1], then
 * turns the buffered ACC bytes into motion samples when the result is built. onFrameAdded passes
 * slices to appendMeta, one key per field, and the buffers build up over a record from index 0x00
 * to the tail index 0x86. buildResult then reads the acc, ACC start and ACC offset buffers back.
 * registerParsers removes the registry's acc parser, so the acc buffer is decoded only here,
 * through MotionBuilder.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser.MotionBuilder;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parse.ProtocolParser;

import java.util.Map;

/**
 * 0x42 协议帧解析：帧类型位于 frame[1]，0x00 为首帧，0x86 为尾帧
 * <ul>
 *     <li>0x00：头部信息、leadOn、activity、RR</li>
 *     <li>0x01：ACC 起始信息、ACC</li>
 *     <li>0x02-0x5A：ACC</li>
 *     <li>0x5B：ACC、ACC 偏移</li>
 *     <li>0x5C-0x6A：ACC 偏移</li>
 *     <li>0x6B-0x85：ECG</li>
 *     <li>0x86：ECG、校验值</li>
 * </ul>
 */
public class Protocol0x42Handler extends AbsProtocol {

    public static final String typeName = "0x42";
    public static final String protocolName = "Protocol_" + typeName;
    /**
     * Index of the tail frame, not the protocol code, which is in frameTypes; with indices 0x00 to
     * 0x86 a full record is 135 frames.
     */
    public static final int frameType = 0x86;
    public static final int[] frameTypes = new int[]{0x42};

    public Protocol0x42Handler(Device device, AckHandler ackHandler, ProtocolParser.Callback sampleReceiver) {
        super(device, ackHandler, sampleReceiver);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        // Masking keeps the index in 0..255, so a tail byte 0x86, which is -122 as a signed byte,
        // compares equal to 134.
        return (frame[1] & 0xFF) == frameType;
    }

    @Override
    public boolean isFirstFrame(byte[] frame) {
        return (frame[1] & 0xFF) == 0;
    }

    @Override
    public int[] getProtocolCodes() {
        return frameTypes;
    }

    @Override
    public Map<String, Object> buildResult(boolean crcEnabled, Map<String, byte[]> map) {
        // put overwrites any acc entry that the base result already holds.
        Map<String, Object> result = super.buildResult(crcEnabled, map);
        byte[] data = map.get(DataType.DataKey.acc);
        byte[] ts = map.get(ExtraDataKey.accStartKey);
        byte[] frequency = map.get(ExtraDataKey.accOffsetKey);
        // Over a full record the acc buffer holds 1620 bytes (16 from frame 0x01, 89 frames of 18,
        // 2 from 0x5B) and the offset buffer 270 bytes (16 from 0x5B, 14 frames of 18, 2 from
        // 0x6A).
        Motion[] accSamples = MotionBuilder.build(data, ts, frequency);
        result.put(DataType.DataKey.acc, accSamples);
        // accFrequency is the number of samples built, not a rate read from the frame.
        result.put(DataType.DataKey.accFrequency, accSamples.length);

        int[] frequencies = new int[frequency.length];
        for (int ii = 0; ii < frequencies.length; ii++) {
            // Each offset byte is widened as unsigned, so 0xFF becomes 255 rather than -1.
            frequencies[ii] = ByteUtils.toUnsignedInt(frequency[ii]);
        }
        result.put(DataType.DataKey.accOffset, frequencies);
        return result;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        super.registerParsers(parserManager);
        // Runs after super.registerParsers, so the base registrations cannot put an acc parser
        // back afterwards.
        parserManager.removeParser(DataType.DataKey.acc);
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        // command is the frame index; ECG totals 500 bytes over a record (27 frames of 18 from
        // 0x6B to 0x85, plus 14 from the tail).
        int command = frame[1] & 0xFF;
        // Frame 0 is the header: leadOn and activity both receive the same byte 8, and no field
        // reads byte 19, so the CRC buffer takes only bytes 2 to 18. In every branch the CRC
        // buffer collects the same payload that the fields use, while the tail frame keeps its
        // bytes 16 and 17 out of it, under crc16FwKey.
        if (command == 0) {
            // bytes: 2,3,4,5
            appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
            // bytes: 6,7
            appendMeta(ExtraDataKey.millisKey, frame, 6, 2);
            // bytes: 8
            appendMeta(DataType.DataKey.leadOn, frame, 8, 1);
            // bytes: 8
            appendMeta(DataType.DataKey.activity, frame, 8, 1);
            // bytes: 9-18
            appendMeta(DataType.DataKey.rri, frame, 9, 10);
            // bytes: 2-18
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 17);
        } else if (command == 1) {
            // bytes: 2&3
            appendMeta(ExtraDataKey.accStartKey, frame, 2, 2);
            // bytes: 4-19
            appendMeta(DataType.DataKey.acc, frame, 4, 16);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (2 <= command && command <= 0x5A) {
            // bytes: 2-19
            appendMeta(DataType.DataKey.acc, frame, 2, 18);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (command == 0x5B) {
            // bytes: 2,3
            appendMeta(DataType.DataKey.acc, frame, 2, 2);
            // bytes: 4-19
            appendMeta(ExtraDataKey.accOffsetKey, frame, 4, 16);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (0x5C <= command && command <= 0x6A) {
            // pos is a length, not a start: the last offset frame 0x6A carries 2 bytes, the others
            // 18.
            int pos;
            if (command == 0x6A) {
                pos = 2;
            } else {
                pos = 18;
            }
            // bytes: 2,3 或 2-19
            appendMeta(ExtraDataKey.accOffsetKey, frame, 2, pos);
            // bytes: 2,3 或 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, pos);
        } else if (0x6B <= command && command <= 0x85) {
            // bytes: 2-19
            appendMeta(DataType.DataKey.ecg, frame, 2, 18);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (command == frameType) {
            // bytes: 2~15
            appendMeta(DataType.DataKey.ecg, frame, 2, 14);
            // bytes: 16,17
            appendMeta(ExtraDataKey.crc16FwKey, frame, 16, 2);
            // bytes: 2~15
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 14);
        }
    }


    @Override
    public String getProtocolName() {
        // Returns typeName, "0x42", not protocolName.
        return typeName;
    }

}
