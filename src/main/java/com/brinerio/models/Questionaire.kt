/*
 * Records a questionnaire's time, completed state and type, any of which may be null.
 */
package com.brinerio.models

data class Questionaire(
    val time: String?,
    val completedState: Int?,
    val type: Int?
) {


    /**
     * Builds one with only the type set, leaving time and completedState null.
     */
    constructor(type: Int?) : this(null, null, type)
}
