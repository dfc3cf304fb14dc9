/*
 * Holds one alert record in plain mutable fields and builds display strings from its two
 * timestamps each time one is read. eventTime feeds the event date and time getters, and createdAt
 * feeds the created-date and alert-time getters, each through TimeUtils.
 */
package com.brinerio.models

import android.text.TextUtils
import com.brinerio.utils.TimeUtils

class Notification(
        var __v: Int, var _id: String,var id: String,var code: String,var createdAt: String
        , var event: String, var text: String, var type: String, var category: String,
        var updatedAt: String, var eventTime: String, var incidentAt: String
        , var isReadByCustomer : Boolean, var alertSource : String, var eventMessage : String
        , var description : String, var isPlatformAlert : Boolean)
{
    /**
     * Each getter recomputes its value on every access. It returns an empty string, without
     * calling TimeUtils, when its source timestamp is empty.
     */
    val formattedNotificationDate: String
        get() = if (!TextUtils.isEmpty(eventTime)) {
            TimeUtils.convertEventDate(eventTime)
        } else ""
    val formattedNotificationTime: String
        get() = if (!TextUtils.isEmpty(eventTime)) {
            TimeUtils.convertEventTime(eventTime)
        } else ""
    val notificationCreatedDate: String
        get() = if (!TextUtils.isEmpty(createdAt)) {
            TimeUtils.convertNotificationDate(createdAt)
        } else ""
    val formattedAlertTime: String
        get() = if (!TextUtils.isEmpty(createdAt)) {
            TimeUtils.convertAlertTime(createdAt)
        } else ""
    /**
     * Uses the same createdAt source as formattedAlertTime but goes through the meridian
     * converter.
     */
    val formattedAlertTimeMerid: String
        get() = if (!TextUtils.isEmpty(createdAt)) {
            TimeUtils.convertAlertTimeMeridian(createdAt)
        } else ""


    class Customers(var id: String, var caseNumber: String) {

    }

}
