/*
 * Plain data holders for a staged frame sequence. A common Frame base carries index, length, stage
 * and raw payload, and each subclass fixes its stage in its constructor and adds the decoded
 * fields for that stage. Code that receives a Frame can switch on stage to know which subclass
 * fields apply; nothing here parses bytes.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class FrameCodec {
    public static class Frame {
        public int index;
        public int length;
        /**
         * Set by each subclass constructor; a bare Frame leaves it null.
         */
        public Stage2 stage;
        public byte[] payload;
    }

    public enum Stage2 {
        HEADER,
        BODY_1,
        BODY_2,
        END;

        Stage2() {
        }
    }

    public static class HeaderFrame extends Frame {
        public long timestamp;
        public boolean hasExtra;
        public boolean ready;
        public int[] fields;
        public Motion motion;

        public HeaderFrame() {
            this.stage = Stage2.HEADER;
        }
    }

    public static class Body1Frame extends Frame {
        public Motion[] motions;
        public int[] counts;

        public Body1Frame() {
            this.stage = Stage2.BODY_1;
        }
    }

    public static class Body2Frame extends Frame {
        public int[] values;

        public Body2Frame() {
            this.stage = Stage2.BODY_2;
        }
    }

    public static class EndFrame extends Frame {
        public int[] values;
        public int checksum;
        public int status;

        public EndFrame() {
            this.stage = Stage2.END;
        }
    }
}
