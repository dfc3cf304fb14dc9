/*
 * Splits an accelerometer-only packet of frames, numbered 0 to 3 by byte 1 of each frame, into
 * named metadata slices. Each slice is copied by appendMeta with a key, the source, an offset and
 * a length, and the built result is tagged with an accelerometer rate of 10. It has no ECG or
 * activity slice and registers Motion3BytesParser for the accelerometer key.
 */
package com.brirotro.sdk.parser;

import com.brirotro.sdk.parser2.Motion3BytesParser;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

//ACC, frequency=10hz
public abstract class FrameParser3 extends AbsProtocol {

    public static final int FRAME_TYPE = 3;

    public FrameParser3(Device mDevice, AckHandler ackHandler, com.brirotro.sdk.parse.ProtocolParser.Callback mOnParseListener) {
        super(mDevice, ackHandler, mOnParseListener);
    }

    @Override
    public boolean isTailFrame(byte[] frameBody) {
        return (frameBody[1] & 0xFF) == FRAME_TYPE;
    }

    @Override
    public boolean isFirstFrame(byte[] frameBody) {
        return (frameBody[1] & 0xFF) == 0x00;
    }

    @Override
    public Map<String, Object> buildResult(boolean crc, Map<String, byte[]> metaDataMap) {
        Map<String, Object> map = super.buildResult(crc, metaDataMap);
        map.put(DataType.DataKey.accFrequency, 10);
        return map;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        super.registerParsers(parserManager);
        // This registration runs after super.registerParsers has done its own.
        parserManager.register(DataType.DataKey.acc, new Motion3BytesParser());
    }

    @Override
    public void onFrameAdded(byte[] allData) {
        // Frame 3, the tail, adds only bytes 2 and 3 under crc16FwKey and nothing under
        // crc16BytesKey. Numbers above 3 match no branch.
        int frameNo = allData[1] & 0xFF;
        if (frameNo == 0) {
            //Time
            appendMeta(ExtraDataKey.secondsKey, allData, 2, 4);
            appendMeta(ExtraDataKey.millisKey, allData, 6, 2);
            //LeadOn
            appendMeta(DataType.DataKey.leadOn, allData, 8, 1);
            //Rri
            appendMeta(DataType.DataKey.rri, allData, 9, 10);
            //Hr
            appendMeta(DataType.DataKey.hr, allData, 19, 1);
            // All 18 payload bytes from offset 2 go under crc16BytesKey. Byte 8 is stored here
            // only as leadOn, with no activity slice.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 1) {
            //HR
            appendMeta(DataType.DataKey.hr, allData, 2, 1);
            //RWL
            appendMeta(DataType.DataKey.rwl, allData, 3, 5);
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 8, 12);
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 2) {
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 2, 18);
            // Frames 1 and 2 give 12 + 18 = 30 accelerometer bytes.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 3) {
            // tail frame only carries the trailing two bytes
            appendMeta(ExtraDataKey.crc16FwKey, allData, 2, 2);
        }
    }
}
