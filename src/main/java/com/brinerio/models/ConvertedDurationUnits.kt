/*
 * Turns a duration value and unit name into display text: "N/A" for zero, capitalised unit
 * otherwise, singular for one.
 */
package com.brinerio.models

import java.util.Locale

import timber.log.Timber

open class  ConvertedDurationUnits(){


     fun getMonitoringDurationToDisplay(value: Int, durationUnits: String): String {
        if(value == 0){
            return "N/A"
        }
        // For example "HOURS" becomes "hours", then "Hours" once the first character is
        // titlecased.
        var convertedOne = durationUnits.lowercase(Locale.ROOT)
        if (convertedOne.isNotEmpty()) {
            convertedOne = convertedOne[0].let {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                else it.toString()
            } + convertedOne.substring(1)
        }
         Timber.v("convertedOne %s", convertedOne)
        // Singular form for a value of one
        if(value == 1) {
            // Drops every "s", so "Hours" becomes "Hour".
            convertedOne = convertedOne.replace("s", "")
        }
        return convertedOne
    }
}
