/*
 * Three-stage variant of the frame holders, in which the stage field is named state and the base
 * can read a code from its payload. Each subclass constructor fixes state, and HeaderFrameC,
 * BodyFrameC and EndFrameC add stage-specific decoded data.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Motion;

public class FrameCodecC {
    public enum StageC {
        HEADER,
        BODY,
        END
    }

    public static class FrameC {
        public StageC state;

        public int length;
        public int count;
        public byte[] payload;

        // Reads the first two payload bytes as an unsigned value
        public int readCode() {
            // Needs a payload of at least two bytes; a null or shorter payload throws before any
            // conversion. The bytes are copied into a fresh pair so the conversion sees exactly
            // two.
            byte[] dst = new byte[2];
            dst[0] = payload[0];
            dst[1] = payload[1];
            return ByteUtils.byte2UnsignedInt(dst);
        }

        public boolean isWide() {
            // Only a length of exactly 2 counts as wide, so 0, 1 or 4 all return false.
            return this.length == 2;
        }
    }

    public static class HeaderFrameC extends FrameC {
        public int[] fields;
        public long timestamp;
        public boolean flagged;

        public HeaderFrameC() {
            state = StageC.HEADER;
        }
    }

    public static class BodyFrameC extends FrameC {
        public int[] values;
        public Motion[] motions;

        public BodyFrameC() {
            state = StageC.BODY;
        }
    }

    public static class EndFrameC extends FrameC {
        public Motion[] motions;
        public int[] counts;

        public EndFrameC() {
            state = StageC.END;
        }
    }
}
