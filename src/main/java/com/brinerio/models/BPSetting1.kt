/*
 * Pairs a measuring-frequency on/off flag with a nullable frequency string.
 */
package com.brinerio.models

data class BPSetting1(var isMeasuringFrequencyOn: Boolean, var measuringFrequency: String?)
