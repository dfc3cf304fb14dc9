/*
 * Splits each 0x43 frame into named byte buffers according to the frame index in frame[1], then
 * builds motion samples from the buffered ACC bytes in buildResult. The layout differs from 0x42:
 * the header also carries hr, frame 1 adds hr, rwl, the ACC start and 10 ACC bytes, and the tail
 * index is 0x79. registerParsers removes the registry's acc parser, so MotionBuilder alone decodes
 * the acc buffer.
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
 * 命令ID：67----0x43
 *
 * 帧类型：0---0x79
 */
public class Protocol0x43Handler extends AbsProtocol {

    public static final String typeName = "0x43";
    public static final String protocolName = "Protocol_" + typeName;
    /**
     * Index of the tail frame (121), not the protocol code; a full record runs from index 0 to
     * 121, which is 122 frames.
     */
    public static final int frameType = 0x79;
    public static final int[] frameTypes = new int[]{0x43};

    public Protocol0x43Handler(Device device, AckHandler ackHandler, ProtocolParser.Callback sampleReceiver) {
        super(device, ackHandler, sampleReceiver);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        // Masking keeps frame[1] in 0..255, so the tail byte 0x79 matches 121.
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
        // Over a full record the acc buffer holds 1620 bytes (10 from frame 1, 89 frames of 18, 8
        // from 0x5b) and the offset buffer 270 bytes (10 from 0x5b, 14 frames of 18, 8 from 0x6a),
        // the same totals as 0x42.
        Motion[] accSamples = MotionBuilder.build(data, ts, frequency);
        result.put(DataType.DataKey.acc, accSamples);
        // accFrequency is the number of samples built, not a rate from the frame.
        result.put(DataType.DataKey.accFrequency, accSamples.length);

        int[] frequencies = new int[frequency.length];
        for (int ii = 0; ii < frequencies.length; ii++) {
            // Each offset byte is widened as unsigned, so 0x80 becomes 128 rather than -128.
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
        // command is the frame index; ECG totals 256 bytes over a record (14 frames of 18 from
        // 0x6b to 0x78, plus 4 from the tail).
        int command = frame[1] & 0xFF;
        // hr is appended from byte 19 here and again from byte 2 of frame 1, so the hr buffer gets
        // one byte from each frame. The tail frame keeps its bytes 6 and 7 out of the CRC buffer,
        // under crc16FwKey.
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
            // bytes: 19
            appendMeta(DataType.DataKey.hr, frame, 19, 1);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (command == 1) {
            // bytes: 2
            appendMeta(DataType.DataKey.hr, frame, 2, 1);
            // bytes: 3-7
            appendMeta(DataType.DataKey.rwl, frame, 3, 5);
            // bytes: 8~9
            appendMeta(ExtraDataKey.accStartKey, frame, 8, 2);
            // bytes: 10~19
            appendMeta(DataType.DataKey.acc, frame, 10, 10);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (2 <= command && command <= 0x5a) {
            // bytes: 2-19
            appendMeta(DataType.DataKey.acc, frame, 2, 18);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (command == 0x5b) {
            // bytes: 2-9
            appendMeta(DataType.DataKey.acc, frame, 2, 8);
            // bytes: 10~19
            appendMeta(ExtraDataKey.accOffsetKey, frame, 10, 10);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (0x5c <= command && command <= 0x6a) {
            // pos is a length: the last offset frame 0x6a carries 8 bytes, the others 18.
            int pos;
            if (command == 0x6a) {
                pos = 8;
            } else {
                pos = 18;
            }
            // bytes: 2-9 或 2-19
            appendMeta(ExtraDataKey.accOffsetKey, frame, 2, pos);
            // bytes: 2-9 或 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, pos);
        } else if (0x6b <= command && command <= 0x78) {
            // bytes: 2-19
            appendMeta(DataType.DataKey.ecg, frame, 2, 18);
            // bytes: 2-19
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (command == frameType) {
            // bytes: 2~5
            appendMeta(DataType.DataKey.ecg, frame, 2, 4);
            // bytes: 6,7
            appendMeta(ExtraDataKey.crc16FwKey, frame, 6, 2);
            // bytes: 2~5
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 4);
        }
    }

    @Override
    public String getProtocolName() {
        // Returns typeName, "0x43", not protocolName.
        return typeName;
    }

}
