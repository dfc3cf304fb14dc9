/*
 * Pairs a read-by-customer flag with a nullable list of alert id strings.
 */
package com.brinerio.models

import java.util.ArrayList

data class UpdateReadNotificationModel(
    var isReadByCustomer: Boolean,
    var alertIds: ArrayList<String>?
)
