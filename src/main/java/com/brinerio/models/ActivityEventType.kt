/*
 * Holds an optional list of activity types; the list itself may be null.
 */
package com.brinerio.models

import java.util.ArrayList

data class ActivityEventType(
    val markEvent : ArrayList<ActivityType>?
)
