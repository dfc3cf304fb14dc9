/*
 * Gives callers eight static logging methods taking a tag and a message, two also taking a
 * Throwable, so call sites compile and run without emitting anything. All arguments, including
 * format strings and causes, are ignored.
 */
package com.brirotro.sdk.util2;

import com.brirotro.sdk.buildconfig.BuildConfig;

// Log output is disabled in this build; each method only reads the debug flag.
public class DebugLog {

    /**
     * Arguments are still evaluated at the call site before this method runs, even though nothing
     * uses them.
     */
    static public void logTrace(final String tag, final String fmt) {
        boolean debug = BuildConfig.DEBUG;
    }

    static public void logVerbose(final String tag, final String fmt) {
        boolean debug = BuildConfig.DEBUG;
    }

    static public void logDebug(final String tag, final String fmt) {
        boolean debug = BuildConfig.DEBUG;
    }

    static public void logInfo(final String tag, final String fmt) {
        boolean debug = BuildConfig.DEBUG;
    }

    static public void logNotice(final String tag, final String fmt) {
        boolean debug = BuildConfig.DEBUG;
    }

    static public void logWarn(final String tag, final String fmt) {
        boolean debug = BuildConfig.DEBUG;
    }

    /**
     * The cause is neither logged nor rethrown.
     */
    static public void logErrorWithCause(final String tag, final String msgFormat, final Throwable cause) {
        boolean debug = BuildConfig.DEBUG;
    }

    static public void logWarnWithCause(final String tag, final String msgFormat, final Throwable cause) {
        boolean debug = BuildConfig.DEBUG;
    }

}
