/*
 * Pairs a lower and an upper value of any one type.
 */
package com.brirotro.sdk.bounds

data class ApproximationBounds<T>(
    val lower: T,
    val upper: T,
)
