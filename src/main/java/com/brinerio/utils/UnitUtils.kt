/*
 * Converts centimetres to pixels using the screen's vertical density.
 */
package com.brinerio.utils

import android.content.Context

object UnitUtils {

    /**
     * Dividing dots per inch by 2.54 gives pixels per centimetre: 254 ydpi and 1.5 cm give 150 px,
     * truncated toward zero.
     */
    fun getCM(context: Context, cm: Float): Int {
        val metrics = context.resources.displayMetrics
        val factor = Unit(metrics.ydpi).pixelsPerUnit
        return (cm * factor).toInt()
    }

    class Unit(private val dpi: Float) {
        val pixelsPerUnit: Float
            get() = dpi / METER_TO_UNIT
    }

    private const val METER_TO_UNIT = 2.54f;
}
