/*
 * Splits a packet of frames, numbered 0 to 17 by byte 1 of each frame, into named metadata slices.
 * Each slice is copied by appendMeta with a key, the source, an offset and a length, and the built
 * result is tagged with an accelerometer rate of 5. Frame 1 holds a two-byte temperature field,
 * which moves that frame's accelerometer slice to offset 10 and shortens it to 10 bytes.
 */
package com.brirotro.sdk.parser;

import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public abstract class TemperatureFrameParser17 extends AbsProtocol {

    public static final int FRAME_TYPE = 17;

    public TemperatureFrameParser17(Device mDevice, AckHandler ackHandler, com.brirotro.sdk.parse.ProtocolParser.Callback mOnParseListener) {
        super(mDevice, ackHandler, mOnParseListener);
    }

    @Override
    public boolean isTailFrame(byte[] frameBody) {
        // FRAME_TYPE doubles as the last frame number, so a frame whose unsigned byte 1 equals 17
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
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 1) {
            //HR
            appendMeta(DataType.DataKey.hr, allData, 2, 1);
            //RWL
            appendMeta(DataType.DataKey.rwl, allData, 3, 5);
            //Temperature
            appendMeta(DataType.DataKey.temperature, allData, 8, 2);
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 10, 10);
            // In frame 1, hr is at byte 2, rwl at bytes 3 to 7, temperature at 8 and 9 and the
            // accelerometer data at 10 to 19. With frame 2 the accelerometer data totals 10 + 18 =
            // 28 bytes.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == 2) {
            //ACC
            appendMeta(DataType.DataKey.acc, allData, 2, 18);
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (3 <= frameNo && frameNo <= 16) {
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 2, 18);
            // Frames 3 to 16 give 14 × 18 = 252 ECG bytes, and the tail adds 6 more, so the total
            // is 258.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 18);

        } else if (frameNo == FRAME_TYPE) {
            //ECG
            appendMeta(DataType.DataKey.ecg, allData, 2, 6);
            // trailing two bytes, not part of the checked data
            appendMeta(ExtraDataKey.crc16FwKey, allData, 8, 2);
            // Tail ECG spans bytes 2 to 7. Bytes 8 and 9 go under crc16FwKey, outside the 6 bytes
            // put under crc16BytesKey.
            appendMeta(ExtraDataKey.crc16BytesKey, allData, 2, 6);
        }
    }
}
