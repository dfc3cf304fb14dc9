package com.brirotro.sdk.common.exception;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default handler for uncaught exceptions: logs the crash with the extras put here (SDK and
 * device versions), then hands it on to the handler that was installed before.
 */
public class BrirotroCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "BrirotroCrashHandler";

    private static final BrirotroCrashHandler INSTANCE = new BrirotroCrashHandler();

    public static BrirotroCrashHandler getInstance() {
        return INSTANCE;
    }

    private final Map<String, String> extras = new ConcurrentHashMap<>();
    private Thread.UncaughtExceptionHandler previous;

    /**
     * The check stops a second init from storing this handler as previous, which would make
     * uncaughtException call itself forever.
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void putExtra(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so null pairs are skipped.
        if (key != null && value != null) {
            extras.put(key, value);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + ", extras = " + extras, throwable);
        // Passing the exception on lets the earlier handler, such as the platform's own, still
        // run.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
