/*
 * Four-stage frame holders that add a SUBHEAD stage between header and body. Each subclass
 * inherits a timestamp from FrameE and sets state on construction, so a consumer can tell the
 * subclass from state. HeaderFrameE adds sequence, flag and fields, while the rest carry an int
 * array.
 */
package com.brirotro.sdk.packet;

public class FrameCodecE {
    public enum StageE {
        HEADER, SUBHEAD, BODY, END
    }

    public static class FrameE {
        public StageE state;

        public long timestamp;
    }

    public static class HeaderFrameE extends FrameE {
        public long sequence;
        public boolean flagged;
        public int[] fields;

        public HeaderFrameE() {
            state = StageE.HEADER;
        }
    }

    public static class SubheadFrameE extends FrameE {
        public int[] values;

        public SubheadFrameE() {
            state = StageE.SUBHEAD;
        }
    }

    public static class BodyFrameE extends FrameE {
        public int[] values;

        public BodyFrameE() {
            state = StageE.BODY;
        }
    }

    public static class EndFrameE extends FrameE {
        public int[] values;

        public EndFrameE() {
            state = StageE.END;
        }
    }
}
