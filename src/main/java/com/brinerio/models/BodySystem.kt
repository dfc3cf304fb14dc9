/*
 * Pairs a BodySystemModel with an integer score.
 */
package com.brinerio.models

data class BodySystem(val bodySystem: BodySystemModel, val score: Int)
