/*
 * Reassembles a 0x36 record of frames 0x00 to 0x1e by byte 1. As each frame arrives, its header,
 * rri, acc, ECG, hr and rwl bytes are sliced into metadata keys. The acc bytes are decoded by the
 * three-byte motion parser registered in registerParsers. buildResult then sets accFrequency from
 * the number of motions that produced.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.parser2.Motion3BytesParser;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Map;

public class Frame0x36Parser extends AbsProtocol {
    public final static String TYPE_NAME = "0x36";
    /**
     * Tail sequence number 30. Frame 0x1d is the last data frame, and 0x1e carries only a checksum
     * byte.
     */
    public final static int COMMAND = 0x1e;
    public final static int[] COMMAND_CODES = new int[]{0x36};

    public Frame0x36Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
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
        // Reads the decoded acc back out of the inherited result as Motion[], with null as the
        // default. The frequency is the motion count, or 5 when no Motion[] is there; for example,
        // 40 motions give accFrequency 40.
        Map<String, Object> result = super.buildResult(crcOk, metaData);

        Motion[] motions = MapUtils.parserMapValue(result, DataKey.acc, Motion[].class,null);
        result.put(DataKey.accFrequency, motions == null ? 5 : motions.length);
        return result;
    }

    @Override
    public void registerParsers(ParserRegistry parserManager) {
        // Registers the three-byte motion parser under the acc key, so the acc slices from frames
        // 0x00, 0x01 and 0x1d are handed to it.
        super.registerParsers(parserManager);
        //register an acc parser
        parserManager.register(DataKey.acc, new Motion3BytesParser());

    }

    @Override
    public void onFrameAdded(byte[] frame) {
        // Frame 0x00 stores byte 6 under both leadOn and activity, rri at 7..16 and acc at 17..19.
        // Frame 0x01 holds 12 acc bytes and then 6 ECG bytes. Frames 2 to 28 hold 18 ECG bytes
        // each.
        int sn = frame[1] & 0xFF;
        // Frame 0x1d adds 8 acc bytes, two millisKey bytes, two hr bytes, five rwl bytes at 14..18
        // and one firmware checksum byte at 19, with checksum input 2..18. The tail 0x1e supplies
        // another checksum byte at index 2, so crc16FwKey receives one byte from each of the last
        // two frames.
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
        } else if (2 <= sn && sn <= 28) {
            //parser ecg
            appendMeta(DataType.DataKey.ecg, frame, 2, 18);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
        } else if (sn == 0x1d) {
            //parser acc
            appendMeta(DataType.DataKey.acc, frame, 2, 8);
            //parser steps
            appendMeta(ExtraDataKey.millisKey, frame, 10, 2);
            //parser hr
            appendMeta(DataType.DataKey.hr, frame, 12, 2);
            //parser rwl
            appendMeta(DataType.DataKey.rwl, frame, 14, 5);
            //parser checksum
            appendMeta(ExtraDataKey.crc16FwKey, frame, 19, 1);
            //parser checksum data
            appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 17);
        }else if(sn == 0x1e){
            //parser checksum
            appendMeta(ExtraDataKey.crc16FwKey, frame, 2, 1);
        }
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }

}
