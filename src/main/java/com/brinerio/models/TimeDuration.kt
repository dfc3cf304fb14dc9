/*
 * Mutable value pair of from and to timestamps kept as strings, not numbers.
 */
package com.brinerio.models

data class TimeDuration(var fromTimeStamp: String, var toTimeStamp: String)
