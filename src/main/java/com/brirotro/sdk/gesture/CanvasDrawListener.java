/*
 * Callback that draws on a canvas with offset, scale and width.
 */
package com.brirotro.sdk.gesture;

import android.graphics.Canvas;

public interface CanvasDrawListener {
    void draw(Canvas canvas, float offset, float scale, int width);
}
