/*
 * Splits a packet of frames, numbered 0 to 17 by byte 1 of each frame, into named metadata slices.
 * Each slice is copied by appendMeta with a key, the source, an offset and a length, and the built
 * result is tagged with an accelerometer rate of 5.
 */
package com.brirotro.sdk.parser;

import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

//ECG, ACC, acc frequency=5hz
public abstract class FrameParser17 extends AbsProtocol {

    public static final int FRAME_TYPE = 17;

    public FrameParser17(Device mDevice, AckHandler ackHandler, com.brirotro.sdk.parse.ProtocolParser.Callback mOnParseListener) {
        super(mDevice, ackHandler, mOnParseListener);
    }

    @Override
    public boolean isTailFrame(byte[] frameBody) {
        // Masking with 0xFF reads the frame number as unsigned, so 0x11 gives 17 and marks the
        // tail frame.
        return (frameBody[1] & 0xFF) == FRAME_TYPE;
    }

    @Override
    public boolean isFirstFrame(byte[] frameBody) {
        return (frameBody[1] & 0xFF) == 0x00;
    }

    @Override
    public Map<String, Object> buildResult(boolean crc, Map<String, byte[]> metaDataMap) {
        Map<String, Object> map = super.buildResult(crc, metaDataMap);
        // Map.put replaces any rate the superclass map already held.
        map.put(DataType.DataKey.accFrequency, 5);
        return map;
    }

    @Override
    public void onFrameAdded(byte[] allData) {
        int frameNo = allData[1] & 0xFF;
        if (frameNo == 0) {
            //Time
            appendMeta(ExtraDataKey.secondsKey, allData, 2, 4);
            appendMeta(ExtraDataKey.millisKey, allData, 6, 2);
            //LeadOn
            appendMeta(DataType.DataKey.leadOn, allData, 8, 1);
            // The same byte 8 is stored under both leadOn and activity.
            appendMeta(DataType.DataKey.activity, allData, 8, 1);
            //Rri
            appendMeta(DataType.DataKey.rri, allData, 9, 10);
            //Hr
            appendMeta(DataType.DataKey.hr, allData, 19, 1);
            // For frames 0 to 16, the 18 bytes from offset 2 go under crc16BytesKey and cover
            // every field sliced from that frame.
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
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (3 <= frameNo && frameNo <= 16) {
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 2, 18);
            // Frames 3 to 16 give 14 × 18 = 252 ECG bytes, and the tail adds 4 more, so the total
            // is 256.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == FRAME_TYPE) {
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 2, 4);
            // trailing two bytes, not part of the checked data
            appendMeta(ExtraDataKey.crc16FwKey, allData, 6, 2);
            // In the tail only the 4 ECG bytes go under crc16BytesKey; bytes 6 and 7 are kept
            // apart under crc16FwKey. Frame numbers above 17 match no branch and add nothing.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 4);
        }
    }
}
