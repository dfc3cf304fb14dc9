/*
 * Groups Notification entries under an _id built from day, month and year integers, all mutable
 * vars.
 */
package com.brinerio.models

data class SupportDetailResponse(
    var _id: NotificationId,
    var notification: List<Notification>
){
    /**
     * This is not a data class, so equals compares object identity rather than day, month and
     * year.
     */
    class NotificationId(
        var day: Int,
        var month : Int,
        var year : Int
    )
}
