/*
 * Reassembles one 0x30 record that arrives as a run of frames, with byte 1 of each frame as its
 * sequence number. isFirstFrame marks the start at sequence 0x00 and isTailFrame marks the end at
 * 0x1d. As each frame arrives, onFrameAdded copies slices of it into metadata keys chosen by that
 * sequence number. registerParsers gives the acc bytes to a three-byte motion parser, and
 * buildResult adds a fixed acc frequency to the result it inherits.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.parser2.Motion3BytesParser;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parse.ProtocolParser;

import java.util.Map;

public class Frame0x30Parser extends AbsProtocol {
    public final static String TYPE_NAME = "0x30";
    /**
     * Sequence number of the tail frame, 29, so a complete record covers sequence numbers 0 to 29,
     * thirty frames in all.
     */
    public final static int COMMAND = 0x1d;
    /**
     * Command codes this parser answers for. These differ from COMMAND, which is compared with the
     * sequence byte and not with a command.
     */
    public final static int[] COMMAND_CODES = new int[]{0x30};

    public Frame0x30Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
        super(device, ackHandler, listener);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        // Byte 1 is masked with 0xFF so the signed byte is compared as a value from 0 to 255.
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
        // The inherited result is extended, not replaced. The acc frequency is always 5, however
        // many acc samples the record held.
        Map<String, Object> result = super.buildResult(crcOk, metaData);
        //add acc frequency
        result.put(DataKey.accFrequency, 5);
        return result;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        // Keeps the inherited parsers and registers the three-byte motion parser under the acc
        // key, so the acc bytes gathered in onFrameAdded are handed to it.
        super.registerParsers(parserManager);
        //register an acc parser
        parserManager.register(DataKey.acc, new Motion3BytesParser());
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        // Each branch slices by offset and length within bytes 2 to 19, so frames must be at least
        // 20 bytes long. For example, frame 0x00 holds seconds at 2..5, one byte at 6 stored under
        // both leadOn and activity, rri at 7..16 and acc at 17..19.
        int sn = frame[1] & 0xFF;
        // Frames 0x02 to 0x1c carry only ECG. The tail 0x1d carries the last 8 acc bytes, two
        // millisKey bytes, two hr bytes and the two firmware checksum bytes at 14..15, which stay
        // outside crc16BytesKey (2..13). Sequence numbers above 0x1d add nothing.
        if (sn == 0x00) {
            //parser sn data
            appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
            //parser lead on data
            appendMeta(DataType.DataKey.leadOn, frame, 6, 1);
            //parser activity data
            appendMeta(DataType.DataKey.activity, frame, 6, 1);
            //parser rri
            appendMeta(DataType.DataKey.rri, frame, 7, 10);
            //parser acc
            appendMeta(DataType.DataKey.acc, frame, 17, 3);

            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (sn == 0x01) {
            //parser acc
            appendMeta(DataKey.acc, frame, 2, 12);
            //parser ecg
            appendMeta(DataKey.ecg, frame, 14, 6);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (2 <= sn && sn <= 28) {
            //parser ecg
            appendMeta(DataKey.ecg, frame, 2, 18);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (sn == COMMAND) {
            //parser acc
            appendMeta(DataKey.acc, frame, 2, 8);
            //parser steps
            appendMeta(ExtraDataKey.millisKey, frame, 10, 2);
            //parser hr
            appendMeta(DataKey.hr, frame, 12, 2);
            // parser checksum
            appendMeta(ExtraDataKey.crc16FwKey, frame, 14, 2);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 12);
        }
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }
}
