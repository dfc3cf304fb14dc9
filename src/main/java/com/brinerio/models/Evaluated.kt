/*
 * Pairs two Long values, from and to, in one immutable value.
 */
package com.brinerio.models

data class Evaluated(val from: Long, val to: Long)
