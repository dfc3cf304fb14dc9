/*
 * setPercentage stores the value and requests a redraw. onDraw paints a grey rounded track across
 * the full width, then a rounded fill in the primary color from the left edge. onMeasure takes the
 * width from the parent and asks for 8 dp of height, and a corner radius of half the height gives
 * round ends.
 */
package com.velvinex.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import vigo.life.android.R;

/**
 * Horizontal bar filled to a percentage (0 to 100) of its width, as the monitoring card shows the
 * elapsed part of a case.
 */
public class ProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percentage;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.vigo_primary));
    }

    /**
     * Stored as given, with no clamping, so callers keep it within 0..100.
     */
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 8 dp in pixels, truncated: density 2.75 gives 22 and density 1.5 gives 12.
        int height = (int) (8 * getResources().getDisplayMetrics().density);
        // resolveSize lets an exact or smaller parent limit override the 8 dp wish.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height gives fully rounded ends to both track and fill.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Reuses the track rect with a shorter right edge: width 400 at 25 percent gives right =
        // 100.
        rect.right = getWidth() * percentage / 100f;
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }
}
