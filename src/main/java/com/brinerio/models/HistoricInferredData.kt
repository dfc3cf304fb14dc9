/*
 * Pairs a float vital value with a flag telling whether it is valid.
 */
package com.brinerio.models

data class HistoricInferredData(
    val isValid: Boolean,
    val vitalValue: Float
)
