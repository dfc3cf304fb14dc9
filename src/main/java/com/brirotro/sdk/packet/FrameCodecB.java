/*
 * Uses the same staged layout as FrameCodec but with separate types: FrameB holds stage, length,
 * index and payload, and each subclass sets its stage on construction. The shapes match their
 * FrameCodec counterparts except for EndFrameB's added extra field. Even so, the two sets are
 * distinct types and can't be used in place of each other.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class FrameCodecB {
    public enum StageB {
        HEADER,
        BODY_1,
        BODY_2,
        END;
    }

    public static class FrameB {
        public StageB stage;
        public int length;
        public int index;
        public byte[] payload;
    }

    public static class HeaderFrameB extends FrameB {
        public long timestamp;
        public boolean hasExtra;
        public boolean ready;
        public int[] fields;
        public Motion motion;

        public HeaderFrameB() {
            stage = StageB.HEADER;
        }
    }

    public static class Body1FrameB extends FrameB {
        public Motion[] motions;
        public int[] counts;

        public Body1FrameB() {
            stage = StageB.BODY_1;
        }
    }

    public static class Body2FrameB extends FrameB {
        public int[] values;

        public Body2FrameB() {
            stage = StageB.BODY_2;
        }
    }

    public static class EndFrameB extends FrameB {
        public int[] values;
        public int checksum;
        public int status;
        public int extra;

        public EndFrameB() {
            stage = StageB.END;
        }
    }
}
