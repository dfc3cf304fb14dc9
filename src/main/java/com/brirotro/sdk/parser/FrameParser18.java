/*
 * Splits a packet of frames, numbered 0 to 18 by byte 1 of each frame, into named metadata slices.
 * Each slice is copied by appendMeta with a key, the source, an offset and a length, and the built
 * result is tagged with an accelerometer rate of 10. The accelerometer data runs over frames 1 to
 * 4, for 12 + 18 + 18 + 12 = 60 bytes, before ECG takes over partway through frame 4.
 */
package com.brirotro.sdk.parser;

import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

//ECG, ACC, frequency=10hz
public abstract class FrameParser18 extends AbsProtocol {

    public static final int FRAME_TYPE = 18;

    public FrameParser18(Device mDevice, AckHandler ackHandler, com.brirotro.sdk.parse.ProtocolParser.Callback mOnParseListener) {
        super(mDevice, ackHandler, mOnParseListener);
    }

    @Override
    public boolean isTailFrame(byte[] frameBody) {
        // FRAME_TYPE doubles as the last frame number, so a frame whose unsigned byte 1 equals 18
        // ends the packet.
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
        map.put(DataType.DataKey.accFrequency, 10);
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
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 1) {
            //HR
            appendMeta(DataType.DataKey.hr, allData, 2, 1);
            //RWL
            appendMeta(DataType.DataKey.rwl, allData, 3, 5);
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 8, 12);
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 2 || frameNo == 3) {
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 2, 18);
            // Frames 2 and 3 both carry a full 18 bytes of accelerometer data.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 4) {
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 2, 12);
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 14, 6);
            // Frame 4 is split: bytes 2 to 13 finish the accelerometer data and bytes 14 to 19
            // start ECG. Its whole 18-byte payload still goes under crc16BytesKey.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (5 <= frameNo && frameNo <= 17) {
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 2, 18);
            // ECG totals 6 bytes from frame 4, 13 × 18 = 234 from frames 5 to 17 and 16 from the
            // tail, which makes 256.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == FRAME_TYPE) {
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 2, 16);
            // trailing two bytes, not part of the checked data
            appendMeta(ExtraDataKey.crc16FwKey, allData, 18, 2);
            // The tail's ECG spans bytes 2 to 17. Its last two bytes, 18 and 19, go under
            // crc16FwKey and stay outside the crc16BytesKey range.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 16);
        }
    }
}
