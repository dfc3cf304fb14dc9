/*
 * Immutable value record of an option's texts, score and nextQuestion string.
 */
package com.brinerio.models

data class SymptomOption (val _id: String,
                  val text: String,
                  val helpText: String,
                  val score: Int,
                  val nextQuestion: String)
