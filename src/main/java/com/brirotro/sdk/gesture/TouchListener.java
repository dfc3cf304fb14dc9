/*
 * Callback for touch events; its boolean is returned by the dispatcher's onTouch.
 */
package com.brirotro.sdk.gesture;

import android.view.MotionEvent;

public interface TouchListener {
    boolean onTouch(MotionEvent event);
}
