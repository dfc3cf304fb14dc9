/*
 * Declares plain mutable holders for one frame layout: a Frame base with length, sequence, kind
 * and header and payload arrays, and one subclass per FrameKind constant. Each subclass
 * constructor assigns its own kind. All other fields, including the Motion references, stay null,
 * zero or false until a caller sets them.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class PacketFrameV4 {
    public enum FrameKind {
        HEADER,
        BODY_1,
        BODY_2,
        BODY_3,
        END
    }

    /**
     * Only subclasses set kind, so new Frame() leaves it null.
     */
    public static class Frame {
        public int length;
        public int sequence;
        public FrameKind kind;
        public byte[] header;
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

    /**
     * Holds two int arrays plus count and offset, which nothing here relates to either array.
     */
    public static class Body3Frame extends Frame {
        public Body3Frame() {
            this.kind = FrameKind.BODY_3;
        }

        public byte tag;
        public int offset;
        public int[] values;
        public int count;
        public int[] extraValues;
    }

    public static class EndFrame extends Frame {
        public EndFrame() {
            this.kind = FrameKind.END;
        }

        public byte marker;
    }
}
