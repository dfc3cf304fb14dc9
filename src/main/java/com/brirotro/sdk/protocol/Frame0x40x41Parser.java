/*
 * Reassembles a two-part record sent under command codes 0x40 and 0x41. The 0x40 part carries the
 * header, rri, ECG and the start of the acc stream; the 0x41 part carries the rest of the acc
 * stream and the acc offsets. receiveFrame routes each frame by byte 0 to one of two inner
 * parsers. When the 0x40 parser finishes, it stores its metadata in the shared metaDataCache and
 * schedules an ack. When the 0x41 parser finishes, it merges its metadata into that cache and
 * passes the combined map to the outer finishCollect, and buildResult then builds Motion objects
 * and unsigned offsets. The 0x40 part must finish before the 0x41 part for its data to be
 * included.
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

import java.util.HashMap;
import java.util.Map;

public class Frame0x40x41Parser extends AbsProtocol {
    public final static String TYPE_NAME = "0x40_0x41";

    /**
     * Both codes lead to this single parser, and each inner parser answers for one of them.
     */
    public final static int[] COMMAND_CODES = new int[]{0x40, 0x41};

    /**
     * These are inner, non-static classes, so both parsers read and write this instance's
     * metaDataCache directly.
     */
    public Frame0x40Parser frame0x40Parser;
    public Frame0x41Parser frame0x41Parser;

    /**
     * Holds the finished 0x40 part until the 0x41 part completes. Frame0x40Parser.finishCollect
     * writes it, and Frame0x41Parser.finishCollect merges into it and then empties it. It is also
     * emptied on reset, on a new 0x40 first frame, on a 0x40 error and after a 0x41 tail frame.
     */
    public Map<String, byte[]> metaDataCache;

    public Frame0x40x41Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
        super(device, ackHandler, listener);

        // Both inner parsers share this parser's device, ack handler and callback.
        frame0x40Parser = new Frame0x40Parser(device, ackHandler, listener);
        frame0x41Parser = new Frame0x41Parser(device, ackHandler, listener);
        metaDataCache = new HashMap<>();
    }

    @Override
    public int[] getProtocolCodes() {
        return COMMAND_CODES;
    }

    @Override
    public Map<String, Object> buildResult(boolean crcOk, Map<String, byte[]> metaData) {
        // Receives the merged cache of both parts. The acc bytes come from both parts, the
        // accStartKey header only from 0x40 frame 0x1c, and the offsets only from the 0x41 part.
        Map<String, Object> result = super.buildResult(crcOk, metaData);

        byte[] metaDataAcc = metaData.get(DataKey.acc);
        byte[] metaDataLead = metaData.get(ExtraDataKey.accStartKey);
        byte[] metaDataOffset = metaData.get(ExtraDataKey.accOffsetKey);

        //build acc
        Motion[] motions = MotionBuilder.build(metaDataAcc, metaDataLead, metaDataOffset);
        // accFrequency is the number of motions built, so it grows with the amount of acc data the
        // two parts delivered.
        result.put(DataKey.acc, motions);
        //add acc frequency
        result.put(DataKey.accFrequency, motions.length);

        // Holds one unsigned int per offset byte: 9 from 0x41 frame 0xa6, 18 from each of 0xa7 to
        // 0xe2, and 5 from the tail. When every frame arrives that is 9 + 60×18 + 5 = 1094 values.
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

    @Override
    public void reset() {
        // Resets this parser, drops any cached 0x40 part and resets both inner parsers, so neither
        // part carries frames over into the next record.
        super.reset();
        metaDataCache.clear();
        frame0x40Parser.reset();
        frame0x41Parser.reset();
    }

    @Override
    public void receiveFrame(byte[] frame) {
        // Any command other than 0x40 is sent to the 0x41 parser.
        int command = (frame[0] & 0xFF);
        if (command == 0x40) {
            // A new 0x40 first frame discards any cached 0x40 part that never got its 0x41 part,
            // and does so before the frame is passed on.
            if (frame0x40Parser.isFirstFrame(frame)) {
                metaDataCache.clear();
            }
            frame0x40Parser.receiveFrame(frame);
        } else {
            // The tail check runs after receiveFrame, so the cache is emptied only once the 0x41
            // parser has taken its tail frame.
            frame0x41Parser.receiveFrame(frame);
            if (frame0x41Parser.isTailFrame(frame)) {
                metaDataCache.clear();
            }
        }
    }

    @Override
    public boolean isTailFrame(byte[] frame) {
        // The outer parser never collects frames itself because receiveFrame forwards every frame.
        // It therefore reports no first or tail frame, and its onFrameAdded does nothing.
        return false;
    }

    @Override public boolean isFirstFrame(byte[] frame) {
        return false;
    }

    @Override
    public String getProtocolName() {
        return TYPE_NAME;
    }

    @Override
    public void onFrameAdded(byte[] frame) {

    }

    @Override
    public boolean shouldIgnoreCrcError(boolean result) {
        // Returns true whatever result it is given.
        return true;
    }

    /**
     * Parses the first part: the 0x00 header, then ECG, then the acc start header and the first
     * acc bytes, ending at sequence 0xe3.
     */
    public class Frame0x40Parser extends AbsProtocol {
        public final static String TYPE_NAME = "0x40";
        public final static int COMMAND = 0xe3;
        public final int[] COMMAND_CODES = new int[]{0x40};

        public Frame0x40Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
            super(device, ackHandler, listener);
        }

        @Override
        public boolean isTailFrame(byte[] frame) {
            return (frame[1] & 0xFF) == COMMAND;
        }

        @Override
        public boolean isFirstFrame(byte[] frame) {
            return (frame[1] & 0xFF) == 0x00;
        }

        @Override
        public void onError(int errorCode, String description) {
            // Empties the cache before reporting the error, so no earlier 0x40 part remains to
            // pair with the next 0x41 part.
            metaDataCache.clear();
            super.onError(errorCode, description);
        }

        @Override
        public int[] getProtocolCodes() {
            return COMMAND_CODES;
        }

        @Override
        public void onFrameAdded(byte[] frame) {
            // Frame 0x00 holds seconds at 2..5, millisKey at 6..7, leadOn at 8 and rri at 9..18,
            // with checksum input 2..18. Frames 1 to 27 hold ECG. Frame 0x1c holds 14 ECG bytes,
            // accStartKey at 16..17 and 2 acc bytes. Frames 0x1d to 0xe2 hold acc. The tail holds
            // 10 acc bytes and the firmware checksum at 12..13. This part gives 2 + 198×18 + 10 =
            // 3576 acc bytes.
            int sn = frame[1] & 0xFF;
            if (sn == 0x00) {
                //parser sn data
                appendMeta(ExtraDataKey.secondsKey, frame, 2, 4);
                //parser step
                appendMeta(ExtraDataKey.millisKey, frame, 6, 2);
                //parser lead on  data
                appendMeta(DataType.DataKey.leadOn, frame, 8, 1);
                //parser rri
                appendMeta(DataType.DataKey.rri, frame, 9, 10);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 17);
            } else if (1 <= sn && sn <= 27) {
                //parser ecg
                appendMeta(DataKey.ecg, frame, 2, 18);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (sn == 0x1c) {
                //parser ecg
                appendMeta(DataKey.ecg, frame, 2, 14);
                // parser acc header
                appendMeta(ExtraDataKey.accStartKey, frame, 16, 2);
                //parser acc
                appendMeta(DataKey.acc, frame, 18, 2);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (0x1d <= sn && sn <= 0xe2) {
                //parser acc
                appendMeta(DataKey.acc, frame, 2, 18);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (sn == COMMAND) {
                //parser acc
                appendMeta(DataType.DataKey.acc, frame, 2, 10);
                //parser checksum
                appendMeta(ExtraDataKey.crc16FwKey, frame, 12, 2);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 10);
            }
        }

        /**
         * Builds no result. This part only replaces the cache with its own metadata and schedules
         * an ack, and its crcOk never reaches the outer finishCollect.
         */
        @Override
        public void finishCollect(boolean crcOk, Map<String, byte[]> metaData) {
            //clear old meta data
            metaDataCache.clear();

            //keep new meta data until the 0x41 part arrives
            mergeMetaData(metaDataCache, metaData);

            ackHandler.scheduleAck();
        }


        @Override
        public String getProtocolName() {
            return TYPE_NAME;
        }


    }

    /**
     * Parses the second part: acc bytes that continue the 0x40 stream, then the acc offsets,
     * ending at sequence 0xe3.
     */
    public class Frame0x41Parser extends AbsProtocol {
        public final static String TYPE_NAME = "0x41";
        public final static int COMMAND = 0xe3;
        public final int[] COMMAND_CODES = new int[]{0x41};

        public Frame0x41Parser(Device device, AckHandler ackHandler, ProtocolParser.Callback listener) {
            super(device, ackHandler, listener);
        }

        @Override
        public boolean isTailFrame(byte[] frame) {
            return (frame[1] & 0xFF) == COMMAND;
        }

        @Override
        public boolean isFirstFrame(byte[] frame) {
            return (frame[1] & 0xFF) == 0x00;
        }

        @Override
        public void onError(int errorCode, String description) {
            // Unlike the 0x40 parser, this leaves metaDataCache as it is on error. The cache is
            // emptied later by a 0x41 tail frame, a new 0x40 first frame or reset.
            super.onError(errorCode, description);
        }

        @Override
        public int[] getProtocolCodes() {
            return COMMAND_CODES;
        }

        @Override
        public void onFrameAdded(byte[] frame) {
            // Frame 0x00 gives acc only from byte 11, 9 bytes, while its checksum input covers
            // 2..19. Frames 1 to 0xa5 give 18 acc bytes each, and 0xa6 gives 9 acc and 9 offset
            // bytes. The tail has 5 offset bytes, the firmware checksum at 11..12 and checksum
            // input 2..10. This part gives 9 + 165×18 + 9 = 2988 acc bytes.
            int sn = frame[1] & 0xFF;
            if (sn == 0x00) {
                //parser acc
                appendMeta(DataType.DataKey.acc, frame, 11, 9);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (1 <= sn && sn <= 0xa5) {
                //parser acc
                appendMeta(DataType.DataKey.acc, frame, 2, 18);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (sn == 0xa6) {
                //parser acc
                appendMeta(DataType.DataKey.acc, frame, 2, 9);
                //parser acc offset
                appendMeta(ExtraDataKey.accOffsetKey, frame, 11, 9);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (0xa7 <= sn && sn <= 0xe2) {
                //parser acc offset
                appendMeta(ExtraDataKey.accOffsetKey, frame, 2, 18);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 18);
            } else if (sn == COMMAND) {
                //parser acc offset
                appendMeta(ExtraDataKey.accOffsetKey, frame, 2, 5);
                //parser checksum
                appendMeta(ExtraDataKey.crc16FwKey, frame, 11, 2);
                //parser checksum data
                appendMeta(ExtraDataKey.crc16BytesKey, frame, 2, 9);
            }
        }

        @Override
        public void finishCollect(boolean crcOk, Map<String, byte[]> metaData) {

            // Merges this part's metadata into the cached 0x40 part. It then passes the combined
            // map and this part's crcOk to the outer finishCollect, and empties the cache
            // afterwards so the next record starts from nothing.
            mergeMetaData(metaDataCache, metaData);

            Frame0x40x41Parser.this.finishCollect(crcOk, metaDataCache);

            metaDataCache.clear();
        }


        @Override
        public String getProtocolName() {
            return TYPE_NAME;
        }

    }
}
