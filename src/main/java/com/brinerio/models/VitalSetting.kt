/*
 * Pairs a vital type string with a MinMax value; both fields are mutable.
 */
package com.brinerio.models

data class VitalSetting(
    var type: String,
    var value: MinMax
) {
}
