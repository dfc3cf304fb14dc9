/*
 * Static wrappers over android.util.Log, plus p(), which joins a method name and its parameters
 * into one message and sends it by Level to the matching wrapper.
 */
package com.ellelor.communication.utils;

/**
 * Logging for the device library: the plain tag/message forms go to android.util.Log, and p()
 * writes a method name with its parameters at the given level.
 */
public class Log {

    public enum Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into "null", because android.util.Log rejects a null
        // message.
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void p(String tag, Level level, String method, Object... params) {
        StringBuilder sb = new StringBuilder(String.valueOf(method));
        // Example: p(tag, Level.INFO, "connect", "dev", 3) logs "connect -> dev, 3"; with no
        // params, only the method name is logged.
        if (params != null && params.length > 0) {
            sb.append(" -> ");
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(params[i]);
            }
        }
        String msg = sb.toString();
        // A null level throws NullPointerException here, before anything is logged; ERROR takes
        // the default branch.
        switch (level) {
            case VERBOSE:
                v(tag, msg);
                break;
            case DEBUG:
                d(tag, msg);
                break;
            case INFO:
                i(tag, msg);
                break;
            case WARN:
                w(tag, msg);
                break;
            default:
                e(tag, msg);
                break;
        }
    }
}
