package com.brirotro.sdk.parser;

import com.brirotro.sdk.decoder.AccDecoder;
import com.brirotro.sdk.decoder.DecoderKeys;
import com.brirotro.sdk.decoder.DecoderManager;
import com.brirotro.sdk.protocol.AbsProtocol;
import com.brirotro.sdk.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

//ACC, frequency=10hz
public abstract class FrameParser3 extends AbsProtocol {

    /**
     * Tail frame number; only frames 0 to 3 exist, with acc data and no ECG.
     */
    public static final int FRAME_TYPE = 3;

    public FrameParser3(Device mDevice, AckHandler ackHandler, com.brirotro.sdk.handler.FrameHandler.Callback mOnParseListener) {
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
    public Map<String, Object> parseMetaData(boolean crc, Map<String, byte[]> metaDataMap) {
        Map<String, Object> map = super.parseMetaData(crc, metaDataMap);
        // Accelerometer rate is fixed at 10 Hz for this layout.
        map.put(DataType.DataKey.accFrequency, 10);
        return map;
    }

    @Override
    public void registerDecoders(DecoderManager parserManager) {
        super.registerDecoders(parserManager);
        // Registered here so acc bytes gathered across frames 1 and 2 are decoded, on top of the
        // decoders the base class registers.
        parserManager.register(DataType.DataKey.acc, new AccDecoder());
    }

    @Override
    public void onFrameAdded(byte[] allData) {
        int frameNo = allData[1] & 0xFF;
        if (frameNo == 0) {
            //Time
            appendData(DecoderKeys.TIME, allData, 2, 4);
            // Unlike the ECG layouts, frame 0 here does not append an activity key.
            appendData(DecoderKeys.TIME_OFFSET, allData, 6, 2);
            //LeadOn
            appendData(DataType.DataKey.leadOn, allData, 8, 1);
            //Rri
            appendData(DataType.DataKey.rri, allData, 9, 10);
            //Hr
            appendData(DataType.DataKey.hr, allData, 19, 1);
            // Frames 0 to 2 each cover 18 payload bytes for checksum purposes.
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

        } else if (frameNo == 3) {
            // tail frame only carries the trailing two bytes
            appendData(DecoderKeys.CHECKSUM, allData, 2, 2);
        }
    }
}
