/*
 * Declares plain mutable holders for one frame layout: a Frame base with length, sequence, kind
 * and a payload array, and seven subclasses matching the seven FrameKind constants. Each subclass
 * constructor assigns its own kind. Every other field keeps its Java default (null, zero or false)
 * until a caller sets it.
 */
package com.brirotro.sdk.packet;

public class PacketFrameV3 {
    public enum FrameKind {
        HEADER,
        BODY_1,
        BODY_2,
        BODY_3,
        BODY_4,
        BODY_5,
        END,
    }

    /**
     * kind stays null on a bare Frame, as only the subclasses set it.
     */
    public static class Frame {
        public int length;
        public int sequence;
        public FrameKind kind;
        public byte[] payload;
    }

    public static class HeaderFrame extends Frame {
        public HeaderFrame() {
            this.kind = FrameKind.HEADER;
        }

        public long timestamp;
        public boolean flag1;
        public boolean flag2;
        public int[] values;
    }

    public static class Body1Frame extends Frame {
        public Body1Frame() {
            this.kind = FrameKind.BODY_1;
        }

        public int count;
        public byte[] data;
    }

    public static class Body2Frame extends Frame {
        public Body2Frame() {
            this.kind = FrameKind.BODY_2;
        }

        public byte[] data;
    }

    public static class Body3Frame extends Frame {
        public Body3Frame() {
            this.kind = FrameKind.BODY_3;
        }

        public byte[] data;
        public int[] values;
    }

    public static class Body4Frame extends Frame {
        public Body4Frame() {
            this.kind = FrameKind.BODY_4;
        }

        public int[] values;
    }

    public static class Body5Frame extends Frame {
        public Body5Frame() {
            this.kind = FrameKind.BODY_5;
        }

        public int[] values;
    }

    /**
     * EndFrame pairs an int array with a separate count field; nothing here ties count to the
     * array's length.
     */
    public static class EndFrame extends Frame {
        public EndFrame() {
            this.kind = FrameKind.END;
        }

        public int[] values;
        public int count;
    }
}
