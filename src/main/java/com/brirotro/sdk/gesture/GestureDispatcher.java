/*
 * Holds one optional listener for each kind of event and forwards calls to it. Each forwarding
 * method does nothing when its listener is unset, so callers need no null checks. Listeners are
 * plain fields that the setters replace, without synchronization. The draw, overlay draw and error
 * listeners are never invoked here; callers get them through getters and must handle null
 * themselves. Some setter names do not match the field they set, so check which method reads a
 * field before changing it.
 */
package com.brirotro.sdk.gesture;

import android.view.MotionEvent;

import com.brirotro.sdk.link.LinkAreaListener;
import com.brirotro.sdk.pdf.PdfLinkArea;

public class GestureDispatcher {

    private ProgressListener progressListener;
    private ValueListener dataListener;
    private LinkAreaListener dataListener2;
    private ErrorListener errorListener;
    private ErrorCodeListener errorCodeListener;
    private StateListener intListener;
    private PairListener pairListener;
    private CanvasDrawListener drawListener;
    private CanvasDrawListener overlayDrawListener;
    private TouchListener touchListener;
    private LongPressListener longPressListener;

    public void onData(PdfLinkArea area) {
        if (dataListener2 != null) {
            dataListener2.onLinkArea(area);
        }
    }

    public void onCode(int eventCode) {
        if (dataListener != null) {
            dataListener.onValue(eventCode);
        }
    }


    public void onLongPress(MotionEvent e) {
        if (longPressListener != null) {
            longPressListener.onLongPress(e);
        }
    }

    public void onPair(int x, int y) {
        if (pairListener != null) {
            pairListener.onPair(x, y);
        }
    }

    /**
     * Returns true only when an error-code listener received the error, so the caller can take
     * another route when it returns false.
     */
    public boolean reportError(int code, Throwable error) {
        if (errorCodeListener != null) {
            errorCodeListener.onErrorCode(code, error);
            return true;
        }
        return false;
    }

    public void onProgress(int code, float p) {
        if (progressListener != null) {
            progressListener.onProgress(code, p);
        }
    }

    public void onState(int code) {
        if (intListener != null) {
            intListener.onState(code);
        }
    }

    public boolean onTouch(MotionEvent event) {
        // False when no touch listener is set; otherwise the listener's own answer.
        return touchListener != null && touchListener.onTouch(event);
    }

    /**
     * Only returned, never invoked here, so the result may be null.
     */
    public CanvasDrawListener getDrawListener() {
        return drawListener;
    }

    public CanvasDrawListener getOverlayDrawListener() {
        return overlayDrawListener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * Stores the listener that onData passes link areas to.
     */
    public void setDataListener(LinkAreaListener dataListener) {
        this.dataListener2 = dataListener;
    }

    public void setDrawListener(CanvasDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setOverlayDrawListener(CanvasDrawListener overlayDrawListener) {
        this.overlayDrawListener = overlayDrawListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Despite its name, this stores the ValueListener that onCode calls, not the listener onState
     * uses.
     */
    public void setIntListener(ValueListener intListener) {
        this.dataListener = intListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setPairListener(PairListener pairListener) {
        this.pairListener = pairListener;
    }

    public void setErrorCodeListener(ErrorCodeListener errorCodeListener) {
        this.errorCodeListener = errorCodeListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Stores the StateListener that onState calls; the field name says int, but the type is
     * StateListener.
     */
    public void setStateListener(StateListener intListener) {
        this.intListener = intListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

}
