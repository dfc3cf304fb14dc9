/*
 * Callback contract for a RangeSeekBar: one call for left/right value changes, flagged when the
 * user caused them, and a start/stop pair for thumb touches.
 */
package com.brirotro.sdk.config;

import com.jaygoo.widget.RangeSeekBar;

public interface OnRangeChangeListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
