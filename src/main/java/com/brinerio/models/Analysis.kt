/*
 * Wraps a single integer score in a data class with generated equality and copy.
 */
package com.brinerio.models

data class Analysis(
    val score: Int
)
