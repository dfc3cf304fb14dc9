package com.happyfresh.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotro.sdk.showcase.ShowcaseDismissType;
import com.brirotro.sdk.showcase.ShowcaseGravity;

/**
 * Stands for the GuideView showcase library (com.happyfresh.showcase, not served by any registry
 * here): dims the activity, leaves the target view clear, and shows a message box (title, text,
 * button) above or below the target, joined to it by an indicator line.
 */
public class GuideView extends FrameLayout {

    public interface GuideListener {
        void onDismiss(View view);
    }

    public final MessageView messageView;

    private final View target;
    private final ShowcaseGravity gravity;
    private final ShowcaseDismissType dismissType;
    private final GuideListener listener;
    private final float indicatorHeight;
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private final int[] location = new int[2];

    private GuideView(Builder b) {
        super(b.context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        target = b.targetView;
        gravity = b.gravity;
        dismissType = b.dismissType;
        listener = b.listener;
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = b.indicatorHeight * density;

        dimPaint.setColor(0xB2000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);

        messageView = new MessageView(b.context);
        messageView.setPadding(b.padding[0], b.padding[1], b.padding[2], b.padding[3]);
        GradientDrawable background = new GradientDrawable();
        background.setColor(b.backgroundColor);
        background.setCornerRadius(8 * density);
        messageView.setBackground(background);
        messageView.title.setText(b.title);
        messageView.title.setGravity(b.titleGravity);
        messageView.title.setTextSize(b.titleTextSize);
        messageView.title.setPadding(b.titlePadding[0], b.titlePadding[1], b.titlePadding[2], b.titlePadding[3]);
        messageView.content.setText(b.contentText);
        messageView.content.setGravity(b.contentGravity);
        messageView.content.setTextSize(b.contentTextSize);
        messageView.content.setPadding(b.contentPadding[0], b.contentPadding[1], b.contentPadding[2], b.contentPadding[3]);
        messageView.button.setText(b.buttonText);
        messageView.button.setVisibility(b.buttonVisible ? VISIBLE : GONE);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds the guide over the whole activity window. */
    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the guide and tells the listener. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (listener != null) listener.onDismiss(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && dismissType == ShowcaseDismissType.anywhere) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateTargetRect();
        int width = right - left;
        int boxWidth = messageView.getMeasuredWidth();
        int boxHeight = messageView.getMeasuredHeight();
        int boxLeft = gravity == ShowcaseGravity.center ? (width - boxWidth) / 2 : 0;
        boolean below = targetRect.centerY() < (bottom - top) / 2f;
        int boxTop = below ? Math.round(targetRect.bottom + indicatorHeight)
                : Math.round(targetRect.top - indicatorHeight) - boxHeight;
        messageView.layout(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.drawRoundRect(targetRect, 8, 8, clearPaint);
        float x = targetRect.centerX();
        boolean below = messageView.getTop() >= targetRect.bottom;
        canvas.drawLine(x, below ? targetRect.bottom : targetRect.top,
                x, below ? messageView.getTop() : messageView.getBottom(), linePaint);
    }

    private void updateTargetRect() {
        int[] self = new int[2];
        getLocationInWindow(self);
        target.getLocationInWindow(location);
        float l = location[0] - self[0], t = location[1] - self[1];
        targetRect.set(l, t, l + target.getWidth(), t + target.getHeight());
    }

    /** The message box: title, content text and a button. */
    public static class MessageView extends LinearLayout {
        public final TextView title;
        public final TextView content;
        public final Button button;

        MessageView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            title = new TextView(context);
            content = new TextView(context);
            button = new Button(context);
            addView(title);
            addView(content);
            addView(button);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private String buttonText;
        private int titleGravity;
        private int contentGravity;
        private float titleTextSize = 16;
        private float contentTextSize = 14;
        private int[] titlePadding = new int[4];
        private int[] contentPadding = new int[4];
        private int[] padding = new int[4];
        private int backgroundColor = Color.WHITE;
        private int indicatorHeight;
        private boolean buttonVisible;
        private ShowcaseGravity gravity = ShowcaseGravity.center;
        private ShowcaseDismissType dismissType = ShowcaseDismissType.anywhere;
        private View targetView;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitlePadding(int left, int top, int right, int bottom) {
            this.titlePadding = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setContentText(String text) {
            this.contentText = text;
            return this;
        }

        public Builder setContentPadding(int left, int top, int right, int bottom) {
            this.contentPadding = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setButtonText(String text) {
            this.buttonText = text;
            return this;
        }

        public Builder setButtonVisible(boolean visible) {
            this.buttonVisible = visible;
            return this;
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            this.padding = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Length of the line between the message box and the target, in dp. */
        public Builder setIndicatorHeight(int height) {
            this.indicatorHeight = height;
            return this;
        }

        public Builder setGravity(ShowcaseGravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(ShowcaseDismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View view) {
            this.targetView = view;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
