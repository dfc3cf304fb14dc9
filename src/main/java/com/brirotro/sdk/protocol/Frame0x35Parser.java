/*
 * Reassembles a long 0x35 record, frames 0x00 to 0xdf by byte 1. Its acc bytes, acc start header
 * and acc offset bytes are gathered raw and turned into Motion objects only once the record is
 * complete. onFrameAdded routes each frame's bytes into metadata keys by sequence number.
 * registerParsers removes the acc parser so buildResult can build the motions itself with
 * MotionBuilder and publish the offsets as unsigned ints. The ECG comes after the offsets, at the
 * end of the record.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser.MotionBuilder;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parse.ProtocolParser;

import java.util.Map;

public class Frame0x35Parser extends AbsProtocol {

    /**
     * Tail sequence number 223, so a complete record spans 224 frames.
     */
    public final static int COMMAND = 0xdf;
    public final static String TYPE_NAME = "0x35";

    /**
     * Command code this parser answers for. The sequence byte is compared with COMMAND, not with
     * this value.
     */
    public final static int[] COMMAND_CODES = new int[]{0x35};

    public Frame0x35Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
        super(device, ackHandler, listener);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        return (frame[1] & 0xFF) == COMMAND;
    }

    @Override public boolean isFirstFrame(byte[] frame) {
        return (frame[1] & 0xFF) == 0x00;
    }

    @Override
    public int[] getProtocolCodes() {
        return COMMAND_CODES;
    }

    @Override
    public Map<String, Object> buildResult(boolean crcOk, Map<String, byte[]> metaData) {
        // The raw acc bytes, the two-byte start header from frame 0x01 and the offset bytes from
        // frames 0xa7 to 0xc3 are all read directly from metaData.
        Map<String, Object> result = super.buildResult(crcOk, metaData);

        byte[] metaDataAcc = metaData.get(DataKey.acc);
        byte[] metaDataLead = metaData.get(ExtraDataKey.accStartKey);
        byte[] metaDataOffset = metaData.get(ExtraDataKey.accOffsetKey);

        //build acc if has data
        Motion[] motions = MotionBuilder.build(metaDataAcc, metaDataLead, metaDataOffset);
        // When MotionBuilder returns null, neither acc nor accFrequency is put, so those keys stay
        // as super.buildResult left them.
        if (motions != null) {
            result.put(DataKey.acc, motions);

            // The frequency is the number of motions built from this one record, not a fixed
            // value.
            result.put(DataKey.accFrequency, motions.length);
        }

        // Holds one int per offset byte, each widened with ByteUtils.toUnsignedInt. The offset
        // bytes are 4 from frame 0xa7, 18 from each of 0xa8 to 0xc2, and 10 from 0xc3. When every
        // frame arrives that is 4 + 27×18 + 10 = 500 values.
        int[] accOffset = new int[metaDataOffset.length];
        for (int i = 0; i < accOffset.length; i++) {
            accOffset[i] = ByteUtils.toUnsignedInt(metaDataOffset[i]);
        }

        //add acc offset info
        result.put(DataKey.accOffset, accOffset);

        return result;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        super.registerParsers(parserManager);
        //acc is assembled in buildResult, so drop the acc parser
        parserManager.removeParser(DataKey.acc);
    }

    /**
     * The sequence bands run in this order: 0x00 is the header, 0x01 to 0xa7 carry acc, 0xa7 to
     * 0xc3 carry offsets, and 0xc4 to 0xdf carry ECG. The tail 0xdf has its last 14 ECG bytes at
     * 2..15 and the firmware checksum at 16..17, outside crc16BytesKey. Sequence numbers above
     * 0xdf add nothing.
     */
    @Override
    public void onFrameAdded(byte[] frame) {
        // Frame 0x00 has seconds at 2..5, millisKey at 6..7, leadOn at 8 and rri at 9..18. Its
        // checksum input covers 2..18, leaving byte 19 out.
        int sn = frame[1] & 0xFF;
        // Frame 0x01 opens the acc stream with the accStartKey header at 2..3 followed by 16 acc
        // bytes. Frames 2 to 166 add 18 bytes each, and 0xa7 adds the last 14, so a full record
        // has 16 + 165×18 + 14 = 3000 acc bytes.
        if (sn == 0x00) {
            //parser sn data
            appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
            //parser steps
            appendMeta(ExtraDataKey.millisKey, frame, 6, 2);
            //parser lead on data
            appendMeta(DataType.DataKey.leadOn, frame, 8, 1);
            //parser rri
            appendMeta(DataType.DataKey.rri, frame, 9, 10);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 17);
        } else if (sn == 0x01) {
            //parser acc header
            appendMeta(ExtraDataKey.accStartKey, frame, 2, 2);
            //parser acc
            appendMeta(DataType.DataKey.acc, frame, 4, 16);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (2 <= sn && sn <= 166) {
            //parser acc
            appendMeta(DataType.DataKey.acc, frame, 2, 18);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (sn == 0xa7) {
            //parser acc
            appendMeta(DataType.DataKey.acc, frame, 2, 14);
            //parser offset
            appendMeta(ExtraDataKey.accOffsetKey, frame, 16, 4);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (0xa8 <= sn && sn <= 0xc3) {
            //parser offset
            int dataLength = sn == 0xc3 ? 10 : 18;
            // Frame 0xc3 is the last offset frame and holds only 10 bytes (2..11). Its checksum
            // input takes the same shorter range.
            appendMeta(ExtraDataKey.accOffsetKey, frame, 2, dataLength);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, dataLength);
        } else if (0xc4 <= sn && sn <= 0xde) {
            //parser ecg
            appendMeta(DataKey.ecg, frame, 2, 18);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (sn == 0xdf) {

            //parser ecg
            appendMeta(DataKey.ecg, frame, 2, 14);
            //parser checksum
            appendMeta(ExtraDataKey.crc16FwKey, frame, 16, 2);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 14);

        }
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }


}
