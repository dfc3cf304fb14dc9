package com.brirotro.sdk.util4

import android.os.Build
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    /**
     * Parses a UTC-style ISO timestamp and returns it as day/month/year; any parse failure yields
     * an empty string instead of throwing.
     */
    fun formatIsoDate(date : String): String {
        return try {
            // The 'Z' is quoted, so it is matched as a literal; the formatter's zone is set to UTC
            // so the time is read as UTC.
            val formatter =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val oldDate = formatter.parse(date)
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            sdf.format(oldDate)
        } catch (e : Exception){
            e.printStackTrace()
            ""
        }

    }

    /**
     * Same parsing as formatIsoDate, but the output pattern is caller supplied; an invalid pattern
     * also ends in the empty-string result.
     */
    fun formatDateWithPattern(date : String,format : String): String {
        return try {
            val formatter =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val oldDate = formatter.parse(date)
            val sdf = SimpleDateFormat(format)
            sdf.format(oldDate)
        } catch (e : Exception){
            e.printStackTrace()
            ""
        }
    }


    /**
     * Returns completed years between the given birth date and today.
     */
    fun getAge(year: Int, month: Int, day: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // LocalDate takes month as 1-12 here, while the Calendar branch below converts it
            // to 0-based, so the same arguments give the same date on older devices.
            Period.between(LocalDate.of(year, month, day), LocalDate.now()).years
        } else {
            val dob = Calendar.getInstance()
            val today = Calendar.getInstance()
            // Sets year, month and day in one call; hour and minute stay at the current time.
            dob[year, month - 1] = day
            var age = today[Calendar.YEAR] - dob[Calendar.YEAR]
            // The birthday has not yet come this year if the month is later, or the month matches
            // and the day is later: born 20 May, today 10 May, age drops by one.
            if (today[Calendar.MONTH] == dob[Calendar.MONTH]) {
                if (today[Calendar.DAY_OF_MONTH] < dob[Calendar.DAY_OF_MONTH]) {
                    age--
                }
            } else if (today[Calendar.MONTH] < dob[Calendar.MONTH]) {
                age--
            }
            age
        }
    }

    fun getCurrentDate() : String {
        return try {
            val curr = Calendar.getInstance()
            // Round-trips Date.toString() through its own pattern, parsed with English day and
            // month names to match it; a mismatch falls to the empty string.
            val date = SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US).parse(curr.time.toString())
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            sdf.format(date)
        } catch (e : Exception){
            e.printStackTrace()
            ""
        }

    }

    /**
     * 12-hour clock with AM/PM marker, e.g. "03:05 PM , 07-Jan-2024".
     */
    fun formatTimeAndDate(time : Long) : String{
        val df = SimpleDateFormat("hh:mm a , dd-MMM-yyyy")
        return df.format(Date(time))
    }

    fun formatDateDashed(time : Long) : String{
        val df = SimpleDateFormat("dd-MM-yyyy")
        return df.format(Date(time))
    }




    /**
     * Formats in UTC, so the literal Z holds (formatIsoDate and formatDateWithPattern read it as UTC).
     */
    fun formatIsoTimestamp(time : Long) : String{
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(Date(time))
    }



}
