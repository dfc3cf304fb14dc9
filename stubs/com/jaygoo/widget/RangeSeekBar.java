package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands for com.jaygoo.widget.RangeSeekBar (not served by any registry here). The code uses it
 * only as the view type passed to its range listener.
 */
public class RangeSeekBar extends View {

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
