/*
 * Pairs a message string with a success flag, both mutable.
 */
package com.brinerio.models

data class UpdateStatusResponse(
    var message:String,
    var success:Boolean
)
