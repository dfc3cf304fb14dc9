/*
 * A main-looper Handler that tags each posted Runnable with a what code. Code can then ask whether
 * a Runnable with that code is still queued.
 */
package com.brinerio.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.jetbrains.annotations.Nullable;

public final class HandlerWithID extends Handler {

    public HandlerWithID() {
        super(Looper.getMainLooper());
    }

    public final boolean hasActiveRunnable(int what) {
        return hasMessages(what);
    }

    public final boolean post(int what, @Nullable Runnable runnable) {
        return postDelayed(what, 0L, runnable);
    }

    public final boolean postDelayed(int what, long delayMillis, @Nullable Runnable runnable) {
        // Message.obtain sets the runnable as the callback, so dispatch runs it. Setting what is
        // what lets hasMessages(what) find the message.
        Message message = Message.obtain(this, runnable);
        message.what = what;
        return sendMessageDelayed(message, delayMillis);
    }
}
