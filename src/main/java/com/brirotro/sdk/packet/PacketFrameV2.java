/*
 * Declares plain mutable holders for one frame layout: a Frame base with length, sequence, kind
 * and header and trailer arrays, and ten subclasses, one for each FrameKind constant. Each
 * subclass constructor assigns its own kind, so kind tells which subclass to cast to. Other fields
 * keep Java defaults (null arrays, zero counts and false flags) until a caller fills them.
 */
package com.brirotro.sdk.packet;

public class PacketFrameV2 {
    public enum FrameKind {
        HEADER,
        BODY_1,
        BODY_2,
        BODY_3,
        BODY_4,
        BODY_5,
        BODY_6,
        BODY_7,
        BODY_8,
        END,
    }

    /**
     * Only subclasses set kind, so a directly built Frame has kind null.
     */
    public static class Frame {
        public int length;
        public int sequence;
        public FrameKind kind;
        public byte[] header;
        public byte[] trailer;
    }

    public static class HeaderFrame extends Frame {
        public HeaderFrame() {
            this.kind = FrameKind.HEADER;
        }

        public long timestampStart;
        public long timestampEnd;
        public boolean flag;
        public int[] values;
    }

    public static class Body1Frame extends Frame {
        public Body1Frame() {
            this.kind = FrameKind.BODY_1;
        }

        public int[] values;
    }

    public static class Body2Frame extends Frame {
        public Body2Frame() {
            this.kind = FrameKind.BODY_2;
        }

        public int count;
        public byte[] data;
        public int[] values;
    }

    public static class Body3Frame extends Frame {
        public Body3Frame() {
            this.kind = FrameKind.BODY_3;
        }

        public byte[] data;
    }

    public static class Body4Frame extends Frame {
        public Body4Frame() {
            this.kind = FrameKind.BODY_4;
        }

        public int count;
        public byte[] data;
    }

    /**
     * Carries the same start and end timestamp and flag fields as HeaderFrame, beside a count and
     * a byte array.
     */
    public static class Body5Frame extends Frame {
        public Body5Frame() {
            this.kind = FrameKind.BODY_5;
        }

        public long timestampStart;
        public long timestampEnd;
        public boolean flag;
        public int count;
        public byte[] data;
    }

    public static class Body6Frame extends Frame {
        public Body6Frame() {
            this.kind = FrameKind.BODY_6;
        }

        public byte[] data;
    }

    /**
     * Holds two independent byte array fields, first and second, rather than a single data array.
     */
    public static class Body7Frame extends Frame {
        public Body7Frame() {
            this.kind = FrameKind.BODY_7;
        }

        public byte[] first;
        public byte[] second;
    }

    public static class Body8Frame extends Frame {
        public Body8Frame() {
            this.kind = FrameKind.BODY_8;
        }

        public byte[] data;
    }

    public static class EndFrame extends Frame {
        public EndFrame() {
            this.kind = FrameKind.END;
        }

        public int count;
        public byte[] data;
    }
}
