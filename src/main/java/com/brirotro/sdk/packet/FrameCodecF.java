/*
 * Three-stage frame holders in which FrameF holds state and a timestamp, and each subclass sets
 * its state in its constructor. Only HeaderFrameF carries a Motion; the body and end frames carry
 * an int array.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class FrameCodecF {
    public enum StageF {
        HEADER, BODY, END
    }

    public static class FrameF {
        public StageF state;
        public long timestamp;
    }

    public static class HeaderFrameF extends FrameF {
        public Motion motion;
        public int[] fields;

        public HeaderFrameF() {
            state = StageF.HEADER;
        }
    }

    public static class BodyFrameF extends FrameF {
        public int[] values;

        public BodyFrameF() {
            state = StageF.BODY;
        }
    }

    public static class EndFrameF extends FrameF {
        public int[] values;

        public EndFrameF() {
            state = StageF.END;
        }
    }
}
