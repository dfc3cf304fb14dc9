/*
 * Posture codes returned by the native detector: calibration phases, an in-progress state, and
 * resolved sitting or lying orientations, with codes 0 to 8.
 */
package com.brirotro.sdk.core.posture;

public enum PostureState {
    sitting_calibrating(0),//坐姿-标定中
    lying_calibrating(1),//卧姿-标定中
    posture_calculating(2),//姿态计算中
    sitting_straight(3),//坐姿-正直
    lying_supine(4),//卧姿-仰卧
    lying_prone(5),//卧姿-俯卧
    lying_left(6),//卧姿-左卧
    lying_right(7),//卧姿-右卧
    unknown(8);

    private int value;

    PostureState(int value) {
        this.value = value;
    }

    /**
     * Scans every constant for a matching code and returns unknown for anything else; for example,
     * 4 gives lying_supine and 42 gives unknown.
     */
    public static PostureState fromValue(final int value) {
        PostureState[] values = values();
        for (PostureState v : values) {
            if (v.value == value) {
                return v;
            }
        }
        return unknown;
    }
}
