/*
 * Static print helpers that write tab-separated tag and value lines to standard output, but only
 * when DEBUG is true. With DEBUG fixed at false, each method returns without output. logValue goes
 * through logPair, which in turn goes through log.
 */
package com.brirotro.sdk.log;

/**
 * Log 日志
 */
public final class Log2 {

    private static final boolean DEBUG = false;

    private static final int MAX_LENGTH = 127;

    private Log2() {
    }

    public static void log(String tag) {
        if (DEBUG) {
            System.out.println(tag);
        }
    }

    // Shortens tags longer than MAX_LENGTH to MAX_LENGTH - 1 characters
    private static String truncate(String tag) {
        return (tag.length() > MAX_LENGTH) ? tag.substring(0, MAX_LENGTH - 1) : tag;
    }

    public static void logValue(String tag, Object data) {
        if (DEBUG) {
            logPair(tag, "value=", data);
        }
    }

    public static void logPair(String tag, Object label, Object data) {
        if (DEBUG) {
            // When enabled, data.toString() throws NullPointerException on null data, while a null
            // label just prints as "null".
            log(tag + "\t" + label + "\t" + data.toString());
        }
    }

    public static void logTriple(String tag, Object l1, Object a1, Object l2) {
        if (DEBUG) {
            System.out.println(tag + "\t" + l1 + "\t" + a1 + "\t" + l2);
        }
    }

    public static void logEmpty() {
        if (DEBUG) {
            System.out.println("reference");
            System.out.println(Log2.class.getName());
        }
    }
}
