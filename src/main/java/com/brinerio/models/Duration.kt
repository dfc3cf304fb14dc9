/*
 * Holds an integer duration with its unit string and a fixed flag, extending
 * ConvertedDurationUnits.
 */
package com.brinerio.models

data class Duration(
    val isFixed: Boolean,
    val value: Int,
    val durationUnits: String
): ConvertedDurationUnits()
