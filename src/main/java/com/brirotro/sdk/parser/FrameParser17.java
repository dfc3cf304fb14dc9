package com.brirotro.sdk.parser;

import com.brirotro.sdk.decoder.DecoderKeys;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

//ECG, ACC, acc frequency=5hz
public abstract class FrameParser17 extends AbsProtocol {

    /**
     * Frame number of the tail frame; this layout has 18 frames, numbered 0 to 17.
     */
    public static final int FRAME_TYPE = 17;

    public FrameParser17(Device mDevice, AckHandler ackHandler, com.brirotro.sdk.handler.FrameHandler.Callback mOnParseListener) {
        super(mDevice, ackHandler, mOnParseListener);
    }

    @Override
    public boolean isTailFrame(byte[] frameBody) {
        // Byte 1 is the frame number; equal to 17 marks the last frame.
        return (frameBody[1] & 0xFF) == FRAME_TYPE;
    }

    @Override
    public boolean isFirstFrame(byte[] frameBody) {
        return (frameBody[1] & 0xFF) == 0x00;
    }

    @Override
    public Map<String, Object> parseMetaData(boolean crc, Map<String, byte[]> metaDataMap) {
        Map<String, Object> map = super.parseMetaData(crc, metaDataMap);
        // Accelerometer rate is fixed at 5 Hz for this layout, half the rate of the 18-frame
        // layout.
        map.put(DataType.DataKey.accFrequency, 5);
        return map;
    }

    @Override
    public void onFrameAdded(byte[] allData) {
        int frameNo = allData[1] & 0xFF;
        if (frameNo == 0) {
            //Time
            appendData(DecoderKeys.TIME, allData, 2, 4);
            appendData(DecoderKeys.TIME_OFFSET, allData, 6, 2);
            //LeadOn
            appendData(DataType.DataKey.leadOn, allData, 8, 1);
            // Byte 8 is appended under both leadOn and activity, so the two keys share one source
            // byte.
            appendData(DataType.DataKey.activity, allData, 8, 1);
            //Rri
            appendData(DataType.DataKey.rri, allData, 9, 10);
            //Hr
            appendData(DataType.DataKey.hr, allData, 19, 1);
            appendData(DecoderKeys.CHECKSUM_DATA, allData, 2, 18);

        } else if (frameNo == 1) {
            //HR
            appendData(DataType.DataKey.hr, allData, 2, 1);
            //RWL
            appendData(DataType.DataKey.rwl, allData, 3, 5);
            //ACC
            appendData(DataType.DataKey.acc, allData, 8, 12);
            appendData(DecoderKeys.CHECKSUM_DATA, allData, 2, 18);

        } else if (frameNo == 2) {
            //ACC
            appendData(DataType.DataKey.acc, allData, 2, 18);
            appendData(DecoderKeys.CHECKSUM_DATA, allData, 2, 18);

        } else if (3 <= frameNo && frameNo <= 16) {
            //ECG
            appendData(DataType.DataKey.ecg, allData, 2, 18);
            appendData(DecoderKeys.CHECKSUM_DATA, allData, 2, 18);

        } else if (frameNo == FRAME_TYPE) {
            //ECG
            appendData(DataType.DataKey.ecg, allData, 2, 4);
            // trailing two bytes, not part of the checked data
            appendData(DecoderKeys.CHECKSUM, allData, 6, 2);
            // Only the 4 ECG bytes are checked; the 2 checksum bytes at offset 6 are excluded.
            appendData(DecoderKeys.CHECKSUM_DATA, allData, 2, 4);
        }
    }
}
