package com.brirotro.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds as text and parses text back, in the device's time zone.
 */
public class DateFormat {

    public static final String sPattern = "yyyy-MM-dd HH:mm:ss";

    public static String format(long millis, String pattern) {
        // A new SimpleDateFormat per call, because instances are not thread-safe; Locale.US keeps
        // digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static long parse(String text, String pattern) throws ParseException {
        // Throws ParseException when text does not fit the pattern.
        return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
    }
}
