/*
 * Rebuilds one 0x64 packet from numbered frames: byte 1 holds the frame id, and onFrameAdded
 * splits each frame's payload, from byte 2 on, into the ProtocolBase field buffers. Frame 0 opens
 * the packet, id 0x1E closes it, buildResult adds accFrequency 5, and acc is re-registered with
 * Motion3BytesParser.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.Motion3BytesParser;
import com.brirotro.sdk.parser2.ParserRegistry;

import java.util.Map;

public class ProtocolHandler08 extends AbsProtocol {


    public static final int[] TYPES = new int[]{0x64};
    public static final String TYPE_NAME = "0x64";

    public final static int END_FRAME_ID = 0x1E;

    public ProtocolHandler08(Device device,
                             AckHandler ackHandler,
                             ProtocolParser.Callback protocolCallback) {
        super(device, ackHandler, protocolCallback);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        // Masking with 0xFF reads the id as unsigned 0..255; the frame needs at least two bytes.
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
        // Registered after the base Motion6BytesParser for the same key.
        parserManager.register(DataType.DataKey.acc, new Motion3BytesParser());
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        // The highest index read is 19, so frames need 20 bytes; ids from 31 up add nothing.
        int frameId = frame[1] & 0xFF;
        if (frameId == 0) {
            appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
            // The same status byte feeds both leadOn and activity, and each parser decodes it
            // separately.
            appendMeta(DataType.DataKey.leadOn, frame, 6, 1);
            appendMeta(DataType.DataKey.activity, frame, 6, 1);
            appendMeta(DataType.DataKey.rri, frame, 7, 10);
            appendMeta(DataType.DataKey.acc, frame, 17, 3);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);

        } else if (frameId == 1) {
            // Completes acc at 15 bytes: 3 from frame 0 plus 12 here.
            appendMeta(DataType.DataKey.acc, frame, 2, 12);
            appendMeta(DataType.DataKey.ecg, frame, 14, 6);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);

        } else if (2 <= frameId && frameId <= 28) {
            // 27 frames of 18 ECG bytes; adding 6 from frame 1 and 8 from frame 29 gives 500 ECG
            // bytes.
            appendMeta(DataType.DataKey.ecg, frame, 2, 18);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (frameId == 29) {
            appendMeta(DataType.DataKey.ecg, frame, 2, 8);
            appendMeta(ExtraDataKey.millisKey, frame, 10, 2);
            appendMeta(DataType.DataKey.hr, frame, 12, 2);
            appendMeta(DataType.DataKey.rwl, frame, 14, 5);
            // crc16Fw gets one byte here and one from the end frame; the CRC input slice of this
            // frame stops at byte 18, for 29 x 18 + 17 = 539 bytes in total.
            appendMeta(ExtraDataKey.crc16FwKey, frame, 19, 1);
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 17);

        } else if (frameId == END_FRAME_ID) {
            appendMeta(ExtraDataKey.crc16FwKey, frame, 2, 1);
        }
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }
}
