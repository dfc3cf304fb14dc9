/*
 * Three-stage frame holders with no payload. The FrameD base keeps state, an offset and a ready
 * flag, and each subclass sets state in its constructor. BodyFrameD and EndFrameD both carry an
 * int array of values.
 */
package com.brirotro.sdk.packet;

public class FrameCodecD {
    public enum StageD {
        HEADER, BODY, END
    }

    public static class FrameD {
        public StageD state;

        public long offset;
        public boolean ready;
    }

    public static class HeaderFrameD extends FrameD {
        public long timestamp;
        public boolean flagged;

        public HeaderFrameD() {
            state = StageD.HEADER;
        }
    }

    public static class BodyFrameD extends FrameD {
        public int[] values;

        public BodyFrameD() {
            state = StageD.BODY;
        }
    }

    public static class EndFrameD extends FrameD {
        public int[] values;

        public EndFrameD() {
            state = StageD.END;
        }
    }
}
