/*
 * Pairs a message string with a NextQuestion that may be null, which callers must handle.
 */
package com.brinerio.models

data class SymptomCheckerAnswerResponse (

    val message: String,
    val nextQuestion: NextQuestion?
)
