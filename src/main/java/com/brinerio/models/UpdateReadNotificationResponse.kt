/*
 * Wraps a single mutable message string, the type's only field.
 */
package com.brinerio.models

data class UpdateReadNotificationResponse(
    var message:String
)
