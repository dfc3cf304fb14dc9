/*
 * Holds mutable fields for one vital: an Int image, name, unit, value and map-value strings, and
 * five Boolean flags.
 */
package com.brinerio.models

/**
 * As a data class, equality, hashCode and copy() take in all eleven constructor fields.
 */
data class VitalsModel(
    var image:Int,
    var disname:String,
    var unit:String,
    var value:String,
    var name:String,
    var isAlertIcon:Boolean,
    var isLastUpdate:Boolean,
    var isMapValue:Boolean,
    var mapValue:String,
    var isWaitingForVital:Boolean ,
    var isInvalidMeasurement:Boolean
)
