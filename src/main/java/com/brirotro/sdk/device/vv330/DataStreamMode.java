/*
 * Maps stream modes to fixed integer codes in both directions. UNRECOGNIZED is the fallback for a
 * code that matches no mode.
 */
package com.brirotro.sdk.device.vv330;

public enum DataStreamMode {
    None(0),
    DualMode(1),
    LiveMode(2),
    FullDualMode(3),
    RTSMode(4),
    UNRECOGNIZED(-1),
    ;
    private final int value;

    DataStreamMode(int value) {
        this.value = value;
    }

    public final int getNumber() {
        // UNRECOGNIZED has no usable code, so asking for its number throws.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * Scans every constant in order. For example, 2 gives LiveMode, while 9 and -1 both give
     * UNRECOGNIZED.
     */
    public static DataStreamMode forNumber(int value) {
        for (DataStreamMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return DataStreamMode.UNRECOGNIZED;
    }

    @Deprecated
    public static DataStreamMode valueOf(int value) {
        return forNumber(value);
    }
}
