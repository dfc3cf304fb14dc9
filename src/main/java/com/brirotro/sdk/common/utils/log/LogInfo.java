package com.brirotro.sdk.common.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log entry.
 */
public class LogInfo {

    public LogLevel priority;
    public String tag;
    public String message;
    public String threadInfo;
    public long timeStamp;

    /**
     * @return the entry as one line of a log file: time, level, thread, tag and message
     */
    public String getInfo() {
        // A new formatter is built per call, because one SimpleDateFormat shared between threads
        // can give wrong output. Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeStamp));
        // priority prints as the enum constant's name, such as "ERROR".
        return time + " " + priority + " [" + threadInfo + "] " + tag + ": " + message;
    }
}
