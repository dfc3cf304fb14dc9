/*
 * Reassembles one 0x31 record from frames whose byte 1 is a sequence number running from 0x00 to
 * the tail 0x10. As each frame arrives, onFrameAdded slices it into metadata keys. registerParsers
 * hands the acc bytes to the three-byte motion parser, and buildResult adds a fixed acc frequency
 * of 5 to the result it inherits.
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

public class Frame0x31Parser extends AbsProtocol {
    /**
     * Tail sequence number 16, so a complete record is frames 0 to 16, seventeen in all.
     */
    public final static int COMMAND = 0x10;
    /**
     * Command code this parser answers for. Unlike COMMAND, it is not compared with byte 1.
     */
    public final static int[] COMMAND_CODES = new int[]{0x31};

    public final static String TYPE_NAME = "0x31";
    public Frame0x31Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
        super(device, ackHandler, listener);
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        // The 0xFF mask makes the sequence byte compare as an unsigned value from 0 to 255.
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
        // The frequency is fixed at 5, whatever number of acc samples were parsed.
        Map<String, Object> result = super.buildResult(crcOk, metaData);
        //add acc frequency
        result.put(DataKey.accFrequency, 5);
        return result;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        // Registers the three-byte motion parser under the acc key on top of the inherited
        // parsers, so the acc slices below are handed to it.
        super.registerParsers(parserManager);
        //register an acc parser
        parserManager.register(DataKey.acc, new Motion3BytesParser());
    }

    @Override
    public void onFrameAdded(byte[] frame) {
        // In frame 0x00, seconds sit at 2..5, byte 6 is stored under both leadOn and activity, rri
        // sits at 7..16 and acc at 17..19. Frame 0x01 holds 12 acc bytes followed by 6 ECG bytes.
        int sn = frame[1] & 0xFF;
        // Frames 0x02 to 0x0e carry 18 ECG bytes each. Frame 0x0f carries 16 ECG bytes plus two
        // millisKey bytes at 18..19. The tail 0x10 holds only the two firmware checksum bytes at
        // 2..3 and adds nothing to crc16BytesKey, so the checksummed data ends with frame 0x0f.
        if (sn == 0x00) {
            //parser sn data
            appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
            //parser Lead on data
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
            appendMeta(DataType.DataKey.acc, frame, 2, 12);
            //parser ecg
            appendMeta(DataType.DataKey.ecg, frame, 14, 6);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (2 <= sn && sn <= 14 ) {
            //parser ecg
            appendMeta(DataType.DataKey.ecg, frame, 2, 18);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (sn == 0x0f) {
            //parser ecg
            appendMeta(DataType.DataKey.ecg, frame, 2, 16);
            //parser steps
            appendMeta(ExtraDataKey.millisKey, frame, 18, 2);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        }else if(sn == 0x10){
            //parser checksum
            appendMeta(ExtraDataKey.crc16FwKey, frame, 2, 2);
        }
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }
}
