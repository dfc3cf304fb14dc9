/*
 * Maps charge states to string codes; CHARGING, coded "1", is the only state.
 */
package com.brinerio.models

enum class O2maxChargeState(var value:String){
    CHARGING("1")
}
