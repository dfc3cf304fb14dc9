/*
 * Rebuilds a 0x65 packet from frames 0 to 16, keyed by the unsigned id in byte 1, and splits
 * payload bytes from offset 2 into ProtocolBase field buffers. Unlike 0x64, millis sits in frame
 * 0, and the end frame still carries ECG and a two-byte crc16Fw. buildResult adds accFrequency 5,
 * and acc uses Motion3BytesParser.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.Motion3BytesParser;
import com.brirotro.sdk.parser2.ParserRegistry;

import java.util.Map;

public class ProtocolHandler09 extends AbsProtocol {

    public static final int[] TYPES = new int[]{0x65};
    public static final String TYPE_NAME = "0x65";

    public final static int END_FRAME_ID = 16;

    public ProtocolHandler09(Device device,
                             AckHandler ackHandler,
                             ProtocolParser.Callback protocolCallback) {
        super(device, ackHandler, protocolCallback);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        int frameId = frame[1] & 0xFF;
        return frameId == END_FRAME_ID;
    }

    @Override
    public boolean isFirstFrame(byte[] frame) {
        int frameId = frame[1] & 0xFF;
        return frameId == 0;
    }

    @Override
    public int[] getProtocolCodes() {
        return TYPES;
    }

    @Override
    public Map<String, Object> buildResult(boolean crcResult, Map<String, byte[]> metaDataMap) {
        Map<String, Object> dataMap = super.buildResult(crcResult, metaDataMap);
        dataMap.put(DataType.DataKey.accFrequency, 5);
        return dataMap;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        super.registerParsers(parserManager);
        parserManager.register(DataType.DataKey.acc, new Motion3BytesParser());
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        int frameId = frame[1] & 0xFF;
        if (frameId == 0) {
            appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
            appendMeta(ExtraDataKey.millisKey, frame, 6, 2);
            appendMeta(DataType.DataKey.leadOn, frame, 8, 1);
            appendMeta(DataType.DataKey.activity, frame, 8, 1);
            appendMeta(DataType.DataKey.rri, frame, 9, 10);
            // hr is split: one byte here and one at the start of frame 1, giving two bytes.
            appendMeta(DataType.DataKey.hr, frame, 19, 1);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);

        } else if (frameId == 1) {
            appendMeta(DataType.DataKey.hr, frame, 2, 1);
            // All 15 acc bytes arrive in this one frame.
            appendMeta(DataType.DataKey.acc, frame, 3, 15);
            appendMeta(DataType.DataKey.ecg, frame, 18, 2);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);

        } else if (2 <= frameId && frameId <= 15) {
            // 14 frames of 18 bytes; with 2 bytes from frame 1 and 2 from the end frame, ECG
            // totals 256 bytes.
            appendMeta(DataType.DataKey.ecg, frame, 2, 18);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (frameId == END_FRAME_ID) {
            appendMeta(DataType.DataKey.ecg, frame, 2, 2);
            appendMeta(ExtraDataKey.crc16FwKey, frame, 4, 2);
            // Only the two ECG bytes of the end frame enter the CRC input, making it 16 x 18 + 2 =
            // 290 bytes.
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 2);
        }
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }
}
