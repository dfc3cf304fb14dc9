/*
 * Wraps the list of Notification records that are received together as alerts.
 */
package com.brinerio.models

data class NotificationResponse(
        var alerts: List<Notification>

) {
    class Customers(var id: String, var caseNumber: String) {

    }

}
