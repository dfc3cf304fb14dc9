/*
 * Callback that receives the motion event of a long press.
 */
package com.brirotro.sdk.gesture;

import android.view.MotionEvent;

public interface LongPressListener {
    void onLongPress(MotionEvent e);
}
