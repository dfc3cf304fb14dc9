/*
 * Converts heights and weights between metric and imperial units from user-entered strings,
 * decodes text from a hex string, and looks up enum constants by name; every function is
 * independent and keeps no state.
 */
package com.velvinex.life.utils

import com.brirotro.sdk.util4.HexParser

import kotlin.math.floor
import kotlin.math.roundToInt

object NotificationHelper {

    /**
     * Blank or null parts count as zero; if feet fails to parse, inches are never read and 0 is
     * returned, while 5 and 11 give 152.4 + 27.94 = 180.34.
     */
    fun feetInchesToCm(feet: String?, inch: String?): Double {
        var feetTotal = 0.00
        var inchTotal = 0.00
        try {
            if (feet != null && feet.trim { it <= ' ' }.isNotEmpty()) {
                feetTotal = feet.toDouble()
            }
            if (inch != null && inch.trim { it <= ' ' }.isNotEmpty()) {
                inchTotal = inch.toDouble()
            }
        } catch (ignored: NumberFormatException) {

        }
        return feetTotal * 30.48 + inchTotal * 2.54
    }

    fun feetInchesToCmRounded(feet: String, inch: String): Int {
        return (feet.toDouble() * 30.48 + inch.toDouble() * 2.54).roundToInt()
    }

    fun kgToPounds(kg: Float): Float {
        return (kg * 2.20462).toFloat()
    }

    fun metersCmToCm(meters: String?, cm: String?): Double {
        return meters!!.toDouble() * 100 + cm!!.toDouble()
    }

    fun poundsToKg(pounds: Float): Float {
        return (pounds / 2.20462).toFloat()
    }

    fun cmRemainderInCm(cm: String): Int {
        return (cm.toDouble() % 100).roundToInt()
    }

    @Throws(NumberFormatException::class)
    fun cmToFeet(cm: String): Int {
        return floor(cm.toDouble() / 30.48).toInt()
    }

    /**
     * Inches left after whole feet: 180 cm is 70.87 inches minus 5 feet (60 inches), which rounds
     * to 11.
     */
    fun cmToInchesRemainder(cm: String): Int {
        return (cm.toDouble() / 2.54 - floor(cm.toDouble() / 30.48).toInt() * 12).roundToInt()
    }

    fun cmToMeters(cm: String): Int {
        return (floor(cm.toDouble() / 100)).toInt()
    }

    /**
     * Skips the first eight hex digits, turns each following pair into one character and stops at
     * a NUL character; an odd trailing digit is taken alone.
     */
    fun hexToText(txtInHex: String): String {
        var txtInStringFormat = ""
        var j = 4
        while (j * 2 < txtInHex.length) {
            var hex = ""
            hex = if (j * 2 + 2 > txtInHex.length) {
                txtInHex.substring(j * 2, txtInHex.length)
            } else {
                txtInHex.substring(j * 2, j * 2 + 2)
            }
            val ch = Integer.valueOf(HexParser.parseLong(hex, 16).toString()).toChar()
            if (ch.toString() == "\u0000") {
                break
            }
            txtInStringFormat = "$txtInStringFormat$ch"
            j++
        }
        return txtInStringFormat
    }

    /**
     * Needs an exact, case-sensitive constant name; unknown names yield null instead of throwing.
     */
    inline fun <reified NotificationType : Enum<NotificationType>> toEnum(type: String): NotificationType? {
        return try {
            enumValueOf<NotificationType>(type)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
