/*
 * Declares plain mutable holders for one frame layout: a Frame base with length, sequence, kind
 * and a header array but no payload field, and one subclass per FrameKind constant. Each subclass
 * constructor assigns its own kind. The rest stay at Java defaults, so arrays and the Motion
 * references are null until a caller sets them.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class PacketFrameV11 {
    public enum FrameKind {
        HEADER,
        BODY_1,
        BODY_2,
        BODY_3,
        END,
    }

    /**
     * A bare Frame keeps kind null, since only subclasses assign it.
     */
    public static class Frame {
        public int length;
        public int sequence;
        public FrameKind kind;
        public byte[] header;
    }

    public static class HeaderFrame extends Frame {
        public HeaderFrame() {
            this.kind = FrameKind.HEADER;
        }

        public long timestamp;
        public boolean flag1;
        public boolean flag2;
        public int[] values;
        public Motion motion;
    }

    public static class Body1Frame extends Frame {
        public Body1Frame() {
            this.kind = FrameKind.BODY_1;
        }

        public int[] values;
        public Motion[] motions;
    }

    public static class Body2Frame extends Frame {
        public Body2Frame() {
            this.kind = FrameKind.BODY_2;
        }

        public int[] values;
    }

    public static class Body3Frame extends Frame {
        public Body3Frame() {
            this.kind = FrameKind.BODY_3;
        }

        public int[] values;
        public int count;
    }

    public static class EndFrame extends Frame {
        public EndFrame() {
            this.kind = FrameKind.END;
        }

        public int tag;
    }
}
