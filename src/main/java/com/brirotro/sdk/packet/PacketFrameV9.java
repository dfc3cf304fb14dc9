/*
 * Declares plain mutable holders for one frame layout: a Frame base with length, sequence, kind
 * and header and payload arrays, and five subclasses, one per FrameKind constant, two with Motion
 * arrays. Each subclass constructor assigns its own kind. The remaining fields stay null, zero or
 * false until a caller sets them.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class PacketFrameV9 {
    public enum FrameKind {
        HEADER,
        BODY_1,
        BODY_2,
        BODY_3,
        END,
    }

    /**
     * A bare Frame has kind null, because only subclasses assign it.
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
        public long endTimestamp;
        public boolean flag1;
        public boolean flag2;
        public byte tag;
        public int[] values;
    }

    public static class Body1Frame extends Frame {
        public Body1Frame() {
            this.kind = FrameKind.BODY_1;
        }

        public byte tag;
        public int[] values;
        public Motion[] motions;
    }

    public static class Body2Frame extends Frame {
        public Body2Frame() {
            this.kind = FrameKind.BODY_2;
        }

        public Motion[] motions;
    }

    public static class Body3Frame extends Frame {
        public Body3Frame() {
            this.kind = FrameKind.BODY_3;
        }

        public byte[] data;
    }

    /**
     * count and data are independent fields.
     */
    public static class EndFrame extends Frame {
        public EndFrame() {
            this.kind = FrameKind.END;
        }

        public byte[] data;
        public int count;
    }
}
