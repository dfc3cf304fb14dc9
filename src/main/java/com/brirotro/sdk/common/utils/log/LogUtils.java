/*
 * Routes log calls from many level-named overloads into one pipeline. Each public entry point
 * fills in the current default tag and the output flags, and ends in prepareLog, which filters by
 * level, builds the text and hands it to doLog. doLog stamps a LogInfo with thread and time and
 * publishes it on a shared serialized subject for the console path. When both the global and
 * per-call switches allow it, doLog also passes the LogInfo to LogFileManager. The subject gets a
 * consumer only from the three-argument init, which the shorter init overloads call. logLevel, tag
 * and the file switch are process-wide static state.
 */
package com.brirotro.sdk.common.utils.log;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.PrintWriter;
import java.io.StringWriter;

@Keep
public class LogUtils {
    /**
     * Multiplies out to 52,428,800. The one-, two- and three-argument init overloads pass it to
     * LogFileManager as the size limit, while the five-argument init takes its own value.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024 * 1024;//50M
    /**
     * File-count limit paired with MAX_FILE_SIZE on the same init path. How it is enforced is up
     * to LogFileManager.
     */
    private static final int MAX_FILES_COUNT = 120;
    /**
     * Default tag for every overload without a tag parameter. It is read at call time, so an init
     * that replaces it affects every later call from any thread.
     */
    public static String tag = "LogUtils";
    private static final String DEFAULT_TAG = "LogUtils";
    private static final String DEFAULT_DIR = "log";
    /**
     * Threshold checked first in prepareLog: a level is logged only when its value() is at most
     * this level's value(). It is public and mutable, and setLogLevel, openLog and closeLog all
     * just reassign it.
     */
    public static LogLevel logLevel = LogLevel.NOTHING;
    /**
     * Global switch ANDed with each call's own file flag in doLog. False here stops file output
     * regardless of what callers pass.
     */
    private static boolean allowWriteToFile = true;

    /**
     * Shared console channel: toSerialized makes concurrent onNext calls from different logging
     * threads reach subscribers one at a time. A PublishSubject keeps nothing for late
     * subscribers, so entries published before init subscribes are never delivered.
     */
    private static Subject<LogInfo> subject = PublishSubject.<LogInfo>create().toSerialized();
    /**
     * Set by both init paths to the application context of the context passed in.
     */
    public static Context mContext;

    @Deprecated
    public static void alloWriteToFile(boolean alloWriteToFile) {
        allowWriteToFile(alloWriteToFile);
    }

    public static void allowWriteToFile(boolean allowWriteToFile) {
        LogUtils.allowWriteToFile = allowWriteToFile;
    }

    /**
     * Only resets the level; the file switch and any existing subscription stay as they are.
     */
    public static void closeLog() {
        LogUtils.logLevel = LogLevel.NOTHING;
    }

    /**
     * Accepts the level before the tag and forwards to the tag-first overload below.
     */
    public static void doLog(boolean allowWriteToFile, boolean printToLogcat, LogLevel level, String tag, boolean synchronous, String message) {
        doLog(allowWriteToFile, printToLogcat, tag, level, false,  message);
    }

    /**
     * Final step of every logging path. A direct call skips the level check and the text handling
     * in prepareLog, because neither happens here.
     */
    public static void doLog(boolean allowWriteToFile, boolean printToLogcat, String tag, LogLevel priority, boolean synchronous, String message) {
        LogInfo logInfo = new LogInfo();
        logInfo.priority = priority;
        logInfo.tag = tag;
        logInfo.message = message;
        // Thread and time are captured here on the calling thread, before any hand-off to the io
        // scheduler or to LogFileManager, so they describe the original call.
        logInfo.threadInfo = Thread.currentThread().toString();
        logInfo.timeStamp = System.currentTimeMillis();

        if (printToLogcat) {
            printToLogcat(logInfo);
        }
        // Example: with allowWriteToFile(false) set globally and true passed per call, nothing is
        // written. With both true, the entry is written using the caller's synchronous flag.
        if (LogUtils.allowWriteToFile && allowWriteToFile) {
            writeToFile(logInfo, synchronous);
        }
    }

    private static void doPrintLogtcat(LogInfo logInfo) {
        // The message and level are read, but nothing is printed.
        logInfo.getInfo();
        logInfo.priority.ordinal();
    }

    /**
     * Uses whatever tag holds at call time and passes a null throwable to the five-argument log.
     */
    public static void e(String format, Object... args) {
        log(tag, LogLevel.ERROR, null, format, args);
    }

    /**
     * Uses String.format with the default locale. A pattern that does not match args throws
     * IllegalFormatException back to the logging caller.
     */
    public static String formatMessage(@NonNull String message, @NonNull Object[] args) {
        return String.format(message, args);
    }

    public static String getStackTraceString(Throwable tr) {
        // 256 is only the starting capacity; the writer grows for longer traces.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        // Flushing before toString makes sure everything printed has reached the StringWriter.
        pw.flush();
        return sw.toString();
    }

    public static void i(String format, Object... args) {
        log(tag, LogLevel.INFO, null, format, args);
    }

    public static void w(String format, Object... args) {
        log(tag, LogLevel.WARN, null, format, args);
    }

    public static void init(Context context) {
        init(context, DEFAULT_TAG, DEFAULT_DIR);
    }

    public static void internal(Throwable tr) {
        // The null literal binds to the message parameter of the varargs log overload, so the
        // entry's text is the stack trace alone.
        log(tag, LogLevel.INTERNAL, tr, null);
    }

    /**
     * Checks whether the given level is enabled by the current log level. The tag is not used.
     */
    public static boolean isLoggable(@Nullable String tag, LogLevel level) {
        int value = level.value();
        return value <= logLevel.value();
    }

    /**
     * Adds a null message so that the stack trace becomes the whole text; v(String, Throwable)
     * comes through here.
     */
    public static void log(String tag, LogLevel priority, Throwable tmp) {
        log(tag, priority, tmp, null);
    }

    public static void openLog() {
        // Like closeLog, this touches only the level and nothing else.
        LogUtils.logLevel = LogLevel.ALL;
    }

    /**
     * The only place where level filtering and text building happen. The level check runs first,
     * so filtered calls never format arguments or walk a stack trace.
     */
    public static void prepareLog(boolean allowWriteToFile, boolean printToLogcat, String tag, LogLevel priority, Throwable tmp, boolean syncWrite, String message, Object... args) {
        if (!isLoggable(tag, priority)) {
            return;
        }
        // Empty text is treated like null: "" with a throwable logs just the trace, and "" alone
        // logs nothing.
        if (message != null && message.length() == 0) {
            message = null;
        }
        if (message == null) {
            if (tmp == null) {
                return; // Swallow message if it's null and there's no throwable.
            }
            message = getStackTraceString(tmp);
        } else {
            // Formatting runs only when args are present. A message with a literal percent sign
            // and no args, such as "50% done", passes through unchanged instead of reaching
            // String.format.
            if (args != null && args.length > 0) {
                message = formatMessage(message, args);
            }
            if (tmp != null) {
                // Example: message "id=%d", args [5] and an exception give "id=5", a newline, then
                // the full trace.
                message += "\n" + getStackTraceString(tmp);
            }
        }
        doLog(allowWriteToFile, printToLogcat, tag, priority, syncWrite, message);
    }

    public static void printStacktraceString() {
        // Captures the current call stack through a fresh Throwable and hands it to
        // VitalLog.printD without going through prepareLog.
        VitalLog.printD(Log.getStackTraceString(new Throwable()));
    }

    public static void printToLogcat(final LogInfo logInfo) {
        // Only publishes. Delivery to any subscriber happens later on the io scheduler, so this
        // returns without waiting for it.
        subject.onNext(logInfo);
    }

    public static void setLogLevel(LogLevel level) {
        // Takes effect on the next prepareLog call on any thread.
        logLevel = level;
    }

    public static void writeStackTraceString() {
        // Routes through d(String, Object...) with the trace as the pattern and no args.
        // prepareLog therefore skips String.format, so percent signs in the trace cause no error,
        // and the entry is subject to the DEBUG level check.
        d(Log.getStackTraceString(new Throwable()));
    }

    public static void writeToFile(final LogInfo logInfo, boolean syncWrite) {
        // LogFileManager is the same singleton that init configures, and syncWrite is passed
        // through unchanged.
        LogFileManager.getInstance().writeLogToFile(logInfo, syncWrite);
    }

    public static void wtf(String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, format, args);
    }

    public static void d(String format, Object... args) {
        log(tag, LogLevel.DEBUG, null, format, args);
    }

    public static void v(Throwable tr) {
        log(tag, LogLevel.VERBOSE, tr, null);
    }

    public static void d(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, format, args);
    }

    public static void e(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, format, args);
    }

    public static void i(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, format, args);
    }

    public static void init(Context context, String dir) {
        init(context, DEFAULT_TAG, dir);
    }

    public static void internal(String format, Object... args) {
        log(tag, LogLevel.INTERNAL, format, args);
    }

    public static void log(String tag, LogLevel priority, String format, Object... args) {
        log(tag, priority, null, format, args);
    }

    /**
     * Goes through the four-argument log overload, which inserts a null throwable, so the result
     * matches the other default-tag VERBOSE forms.
     */
    public static void v(String format, Object... args) {
        log(tag, LogLevel.VERBOSE, format, args);
    }

    public static void w(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, format, args);
    }

    public static void wtf(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, format, args);
    }

    public static void d(Throwable tr) {
        log(tag, LogLevel.DEBUG, tr, null);
    }

    public static void e(Throwable tr) {
        log(tag, LogLevel.ERROR, tr, null);
    }

    public static void i(Throwable tr) {
        log(tag, LogLevel.INFO, tr, null);
    }

    /**
     * @param dir     log file dir.
     */
    public static void init(Context context, String tag, String dir) {
        // The application context is kept instead of the given one, but LogFileManager still
        // receives the original context.
        mContext = context.getApplicationContext();
        LogUtils.tag = tag;
        // Fixed limits from the constants; the five-argument init lets callers choose others.
        LogFileManager.getInstance().init(context, dir, MAX_FILE_SIZE, MAX_FILES_COUNT);

        // Each call to this init overload adds another subscription to the same subject. Calling
        // it twice delivers every entry to doPrintLogtcat twice. Delivery happens on the scheduler
        // given to observeOn, not on the logging thread.
        subject.observeOn(Schedulers.io()).subscribe(new Consumer<LogInfo>() {
            @Override
            public void accept(final LogInfo logInfo) throws Exception {
                doPrintLogtcat(logInfo);
            }
        });
    }

    public static void internal(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INTERNAL, tr, format, args);
    }

    /**
     * Central varargs form that most short overloads reach. It sets both output flags to true and
     * synchronous writing to false. A null passed for message binds here, which is how the
     * Throwable-only overloads become trace-only entries.
     */
    public static void log(String tag, LogLevel priority, Throwable tmp, String message, Object... args) {
        log(true, true, tag, priority, tmp, false, message, args);
    }

    public static void v(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, format, args);
    }

    public static void w(Throwable tr) {
        log(tag, LogLevel.WARN, tr, null);
    }

    public static void wtf(Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, null);
    }

    public static void d(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        // The caller chooses both outputs per call. The file flag is still ANDed with the global
        // switch, and syncWrite is fixed to false by the log overload this reaches.
        log(allowWriteToFile, printToLogcat, tag, LogLevel.DEBUG, tr, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        // With two String arguments, Java picks this overload over d(String, Object...), so the
        // first string becomes the tag, not the pattern.
        log(tag, LogLevel.DEBUG, null, format, args);
    }

    public static void e(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.ERROR, tr, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(tag, LogLevel.ERROR, null, format, args);
    }

    public static void i(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.INFO, tr, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(tag, LogLevel.INFO, null, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, null, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(tag, LogLevel.WARN, null, format, args);
    }

    public static void wtf(String tag, String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, format, args);
    }

    public static void internal(String tag, Throwable tr) {
        log(tag, LogLevel.INTERNAL, tr);
    }

    public static void internal(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.INTERNAL, tr, format, args);
    }

    public static void internal(String tag, String format, Object... args) {
        log(tag, LogLevel.INTERNAL, null, format, args);
    }

    public static void log(boolean allowWriteToFile, boolean printToLogcat, String tag, LogLevel priority, Throwable tmp, String message, Object... args) {
        // Fixes syncWrite to false; the overload below takes it explicitly.
        prepareLog(allowWriteToFile, printToLogcat, tag, priority, tmp, false, message, args);
    }

    public static void log(boolean allowWriteToFile, boolean printToLogcat, String tag, LogLevel priority, Throwable tmp, boolean syncWrite, String message, Object... args) {
        prepareLog(allowWriteToFile, printToLogcat, tag, priority, tmp, syncWrite, message, args);
    }

    public static void d(boolean syncWrite, Throwable tr) {
        log(tag, LogLevel.DEBUG, tr, null, syncWrite);
    }

    public static void log(String tag, LogLevel priority, Throwable tr, boolean syncWrite) {
        log(tag, priority, tr, null, syncWrite);
    }

    public static void e(boolean syncWrite, Throwable tr) {
        log(tag, LogLevel.ERROR, tr, null, syncWrite);
    }

    public static void i(boolean syncWrite, Throwable tr) {
        log(tag, LogLevel.INFO, tr, null, syncWrite);
    }

    public static void v(Throwable tr, boolean syncWrite) {
        log(tag, LogLevel.VERBOSE, tr, null, syncWrite);
    }

    public static void w(boolean syncWrite, Throwable tr) {
        log(tag, LogLevel.WARN, tr, null, syncWrite);
    }

    public static void wtf(boolean syncWrite, Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, null, syncWrite);
    }

    public static void v(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.VERBOSE, tr, format, args);
    }

    public static void w(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.WARN, tr, format, args);
    }

    public static void wtf(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.ASSERT, tr, format, args);
    }

    public static void log(String tag, LogLevel priority, boolean syncWrite, String format, Object... args) {
        // Inserts a null throwable; v(boolean, String, Object...) reaches the pipeline through
        // here.
        log(tag, priority, null, syncWrite, format, args);
    }

    public static void log(String tag, LogLevel priority, Throwable tr, boolean syncWrite, String format, Object... args) {
        // Both outputs are enabled and the caller's syncWrite is kept. The syncWrite overloads
        // that take a format string end here.
        log(true, true, tag, priority, tr, syncWrite, format, args);
    }

    public static void d(boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.DEBUG, null, syncWrite, format, args);
    }

    public static void e(boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.ERROR, null, syncWrite, format, args);
    }

    public static void i(boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.INFO, null, syncWrite, format, args);
    }

    public static void v(boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, syncWrite, format, args);
    }

    public static void w(boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.WARN, null, syncWrite, format, args);
    }

    public static void wtf(boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, syncWrite, format, args);
    }

    public static void d(boolean syncWrite, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, syncWrite, format, args);
    }

    public static void e(boolean syncWrite, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, syncWrite, format, args);
    }

    public static void i(boolean syncWrite, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, syncWrite, format, args);
    }

    /**
     * Unlike the d, e, i, w and wtf syncWrite forms, the v forms take syncWrite after the
     * throwable.
     */
    public static void v(Throwable tr, boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, syncWrite, format, args);
    }

    /**
     * Init LogUtils
     *
     * @param tag     log tag.
     * @param dir     log file dir.
     * @param maxSize Maximum size of log file.
     * @param count   max count of log files.
     */
    public static void init(Context context, String tag, String dir, int maxSize, int count) {
        // Unlike the three-argument init, this one does not subscribe to the subject, so entries
        // published after only this init reach no console consumer.
        mContext = context.getApplicationContext();
        LogUtils.tag = tag;
        // maxSize and count go to LogFileManager without any check here.
        LogFileManager.getInstance().init(context, dir, maxSize, count);
    }

    public static void w(boolean syncWrite, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, syncWrite, format, args);
    }

    public static void wtf(boolean syncWrite, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, syncWrite, format, args);
    }

    public static void d(boolean syncWrite, boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.DEBUG, tr, syncWrite, format, args);
    }

    public static void e(boolean syncWrite, boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.ERROR, tr, syncWrite, format, args);
    }

    public static void i(boolean syncWrite, boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.INFO, tr, syncWrite, format, args);
    }

    /**
     * syncWrite sits after tr here, while the d, e, i, w and wtf forms with all three flags take
     * it first.
     */
    public static void v(boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, boolean syncWrite, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.VERBOSE, tr, syncWrite, format, args);
    }

    public static void w(boolean syncWrite, boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.WARN, tr, syncWrite, format, args);
    }

    public static void wtf(boolean syncWrite, boolean allowWriteToFile, boolean printToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(allowWriteToFile, printToLogcat, tag, LogLevel.ASSERT, tr, syncWrite, format, args);
    }

    public static void i(String tag, Throwable tr) {
        log(tag, LogLevel.INFO, tr, null);
    }

    public static void v(String tag, Throwable tr) {
        // Goes through the three-argument log, which adds the null message, so the result equals
        // the other Throwable-only VERBOSE form.
        log(tag, LogLevel.VERBOSE, tr);
    }

    public static void w(String tag, Throwable tr) {
        log(tag, LogLevel.WARN, tr, null);
    }

    public static void wtf(String tag, Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, null);
    }

    public static void e(String tag, Throwable tr) {
        log(tag, LogLevel.ERROR, tr, null);
    }

    public static void d(String tag, Throwable tr) {
        log(tag, LogLevel.DEBUG, tr, null);
    }

    public static void d(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, format, args);
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, format, args);
    }

    public static void i(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, format, args);
    }

    public static void v(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, format, args);
    }

    public static void w(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, format, args);
    }

    public static void wtf(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, format, args);
    }

    public static void internal(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INTERNAL, tr, format, args);
    }

    public static void i(boolean syncWrite, String tag, String format, Object... args) {
        // The tag comes after syncWrite here, but before it in v(String, boolean, String,
        // Object...).
        log(tag, LogLevel.INFO, null, syncWrite, format, args);
    }

    public static void v(String tag, boolean syncWrite, String format, Object... args) {
        // Same path as the boolean-first forms: a null throwable is added and the call ends in the
        // syncWrite-aware log.
        log(tag, LogLevel.VERBOSE, null, syncWrite, format, args);
    }

    public static void w(boolean syncWrite, String tag, String format, Object... args) {
        log(tag, LogLevel.WARN, null, syncWrite, format, args);
    }

    public static void wtf(boolean syncWrite, String tag, String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, syncWrite, format, args);
    }

    public static void e(boolean syncWrite, String tag, String format, Object... args) {
        log(tag, LogLevel.ERROR, null, syncWrite, format, args);
    }

    public static void d(boolean syncWrite, String tag, String format, Object... args) {
        log(tag, LogLevel.DEBUG, null, syncWrite, format, args);
    }

    public static void d(boolean syncWrite, String tag, Throwable tr, String format, Object... args) {
        // Explicit-tag version of the boolean-first form with a throwable, ending in the log that
        // keeps syncWrite.
        log(tag, LogLevel.DEBUG, tr, syncWrite, format, args);
    }

    public static void e(boolean syncWrite, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, syncWrite, format, args);
    }

    public static void i(boolean syncWrite, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, syncWrite, format, args);
    }

    public static void v(String tag, Throwable tr, boolean syncWrite, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, syncWrite, format, args);
    }

    public static void w(boolean syncWrite, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, syncWrite, format, args);
    }

    public static void wtf(boolean syncWrite, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, syncWrite, format, args);
    }

    public static void i(boolean syncWrite, String tag, Throwable tr) {
        log(tag, LogLevel.INFO, tr, null, syncWrite);
    }

    public static void v(String tag, Throwable tr, boolean syncWrite) {
        log(tag, LogLevel.VERBOSE, tr, syncWrite);
    }

    public static void w(boolean syncWrite, String tag, Throwable tr) {
        log(tag, LogLevel.WARN, tr, null, syncWrite);
    }

    public static void wtf(boolean syncWrite, String tag, Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, null, syncWrite);
    }

    public static void e(boolean syncWrite, String tag, Throwable tr) {
        log(tag, LogLevel.ERROR, tr, null, syncWrite);
    }

    public static void d(boolean syncWrite, String tag, Throwable tr) {
        log(tag, LogLevel.DEBUG, tr, null, syncWrite);
    }
}
