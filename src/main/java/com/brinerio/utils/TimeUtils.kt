/*
 * Converts between millisecond epoch values, one fixed timestamp text pattern and display strings.
 * The String-taking converters all go through timeStampToMillis, which parses the pattern and
 * shifts the result by the device zone's offset. They then format that shifted value in the device
 * zone and locale, while the Long-taking converters format directly. Blank or unparsable text
 * becomes 0, so those converters show the epoch instead of failing. localToUTC formats the other
 * way, in UTC with an English locale.
 */
package com.brinerio.utils

import android.text.TextUtils
import timber.log.Timber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimeUtils {
    /**
     * Integer division truncates, and each larger unit chains on the smaller one: 5,399,999 ms
     * gives 5399 s, then 89 min, then 1 h.
     */
    fun convertMillisToSeconds(millis: Long): Long {
        return millis / 1000
    }

    fun convertMillisToMinutes(millis: Long): Long {
        return convertMillisToSeconds(millis) / 60
    }

    fun convertMillisToHours(millis: Long): Long {
        return convertMillisToMinutes(millis) / 60
    }

    fun convertMillisToDays(millis: Long): Long {
        return TimeUnit.MILLISECONDS.toDays(millis)
    }

    fun convertNotificationDate(date: String): String {
        val time = timeStampToMillis(date)
        val date = Date(time)
        val format = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        return format.format(date)
    }

    fun convertLongToReportDate(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
        return format.format(date)
    }

    fun convertStringToTime(time: Long): String {
        val date = Date(time)
        val formatter = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
        return formatter.format(date)
    }

    fun convertAlertTime(date: String): String {
        val time = timeStampToMillis(date)
        val date = Date(time)
        val format = SimpleDateFormat("hh:mm", Locale.getDefault())
        return format.format(date)
    }

    fun convertAlertTimeMeridian(date: String): String {
        val time = timeStampToMillis(date)
        val date = Date(time)
        val format = SimpleDateFormat("a", Locale.getDefault())
        return format.format(date)
    }

    fun convertEventDate(date: String): String {
        val time = timeStampToMillis(date)
        val date = Date(time)
        val format = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
        return format.format(date)
    }

    fun convertEventTime(date: String): String {
        val time = timeStampToMillis(date)
        val date = Date(time)
        val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return format.format(date)
    }


    /**
     * The am/pm text comes from the default locale, and only the lowercase forms am and pm are
     * upper-cased. For 14:05 on 3 March in an English locale this yields 02:05 PM,3 March.
     */
    fun convertLongTo12HourTime(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("hh:mm aa,d MMMM", Locale.getDefault())
        val formatedDate = format.format(date).replace("am", "AM")
        return formatedDate.replace("pm", "PM")
    }

    fun convertLongToReportTime(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return format.format(date)
    }

    fun convertMillisToStringDate(milliseconds: Long, format: String): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(Date(milliseconds))
    }

    /**
     * The Z is quoted, so it is matched as a literal letter, and the text is parsed in the
     * parser's zone rather than as UTC.
     */
    private val LIVE_STREAMING_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    /**
     * Returns 0 for empty text. It also returns 0 for text getDateFromTimeStamp cannot parse,
     * because that helper logs the error and returns null itself.
     */
    fun timeStampToMillis(timestamp: String): Long {
        return try {
            if (!TextUtils.isEmpty(timestamp)) {
                val date =
                    getDateFromTimeStamp(timestamp, LIVE_STREAMING_TIMESTAMP)
                date?.time ?: 0L
            } else {
                0L
            }
        } catch (e: ParseException) {
            Timber.e(e)
            AppLogUtilities.logE("TimeUtils - timeStampToMillis " + e.printStackTrace())
            0L
        }
    }

    /**
     * Uses the device default zone and locale, so the trailing Z is printed but the fields show
     * local time.
     */
    fun getReadableFormattedTimeStamp(milliSeconds: Long): String {
        val formatter = SimpleDateFormat(LIVE_STREAMING_TIMESTAMP)
        return formatter.format(Date(milliSeconds))
    }

    /**
     * Has the same 0 fallback as timeStampToMillis, but parses through getDateFromBPTimeStamp.
     */
    fun timeStampBpToMillis(timestamp: String): Long {
        return try {
            if (!TextUtils.isEmpty(timestamp)) {
                val date = getDateFromBPTimeStamp(timestamp, LIVE_STREAMING_TIMESTAMP)
                if (date != null) {
                    return date.time
                }
            }
            0L
        } catch (e: ParseException) {
            Timber.e(e)
            AppLogUtilities.logE("TimeUtils - timeStampBpToMillis " + e.printStackTrace())
            0L
        }
    }

    /**
     * Formats in UTC with English digits, so an instant at local 10:00 in a +05:30 zone prints as
     * 04:30:00.000Z. A null date returns null.
     */
    fun localToUTC(date: Date?): String? {
        val format = SimpleDateFormat(LIVE_STREAMING_TIMESTAMP, Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            Timber.d("localToUTC %s", if (date == null) null else format.format(date))
            if (date != null) format.format(date) else null
        } catch (e: Exception) {
            Timber.e(e)
            AppLogUtilities.logE("TimeUtils - localToUTC " + e.printStackTrace())
            null
        }
    }

    /**
     * Parses in the device zone, then adds that zone's offset at the parsed instant. In a +05:30
     * zone the result is 19,800,000 ms later than the parsed value.
     */
    private fun getDateFromTimeStamp(timeStamp: String, dateFormat: String): Date? {
        try {
            val sdf = SimpleDateFormat(dateFormat, Locale.ENGLISH)
            val date = sdf.parse(timeStamp)
            val timeZone = Calendar.getInstance().timeZone.id
            val timeZoneDefault = TimeZone.getTimeZone(timeZone)
            return if (date != null) Date(date.time + timeZoneDefault.getOffset(date.time)) else null
        } catch (e: ParseException) {
            Timber.e(e, "# error in getDateFromTimeStamp ")
            AppLogUtilities.logE("TimeUtils - getDateFromTimeStamp " + e.printStackTrace())
        }
        return null
    }

    /**
     * Parses the same way as getDateFromTimeStamp, but the added offset is taken from the UTC
     * zone, whose offset is zero.
     */
    private fun getDateFromBPTimeStamp(timeStamp: String, dateFormat: String): Date? {
        try {
            val sdf = SimpleDateFormat(dateFormat, Locale.ENGLISH)
            val date = sdf.parse(timeStamp)
            val timeZone = TimeZone.getTimeZone("UTC")
            return if (date != null) Date(date.time + timeZone.getOffset(date.time)) else null
        } catch (e: ParseException) {
            Timber.e(e, "# error in getDateFromTimeStamp ")
            AppLogUtilities.logE("TimeUtils - getDateFromBPTimeStamp " + e.printStackTrace())
        }
        return null
    }
}
