/*
 * Declares plain mutable holders for one frame layout: a Frame base with length, sequence, kind
 * and separate header and payload arrays, and one subclass per FrameKind constant, two of which
 * carry Motion arrays. Each subclass constructor sets its own kind, and all other fields keep Java
 * defaults until filled.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.Motion;

public class PacketFrameV10 {
    public enum FrameKind {
        HEADER,
        BODY_1,
        BODY_2,
        END,
    }

    /**
     * new Frame() leaves kind null; only the subclasses set it.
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
        public boolean flag;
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

    public static class EndFrame extends Frame {
        public EndFrame() {
            this.kind = FrameKind.END;
        }

        public int count;
    }
}
