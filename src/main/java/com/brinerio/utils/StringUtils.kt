/*
 * Returns the current moment in the device's default zone and locale as year-month-day, a comma,
 * then 24-hour time.
 */
package com.brinerio.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

open class StringUtils {
    companion object {
        @JvmStatic
        /**
         * it  will providing time and date
         */
        fun makeTimeStr(): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd,HH:mm:ss", Locale.getDefault())
            return sdf.format(Date())
        }
    }
}
