/*
 * Pairs a type string with a BPMinMax value; both properties are reassignable.
 */
package com.brinerio.models

data class VitalBPSetting (

    var type:String,
    var value:BPMinMax
    
)
