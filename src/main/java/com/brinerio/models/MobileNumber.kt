/*
 * Holds an optional country code and number and joins them into one string.
 */
package com.brinerio.models

class MobileNumber(
        var countryCode: String?, var number : String?
){
    /**
     * Joins with no separator, and a null part prints as "null", so "+1" and null give "+1null".
     */
    val fullMobileNumber: String
        get() = countryCode + number
}
