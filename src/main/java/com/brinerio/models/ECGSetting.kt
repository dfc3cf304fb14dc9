/*
 * Mutable holder for the ECG gain setting, which is kept as a string.
 */
package com.brinerio.models

data class ECGSetting(
    var ecgGain: String
)
