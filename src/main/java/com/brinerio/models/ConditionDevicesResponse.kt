/*
 * Condition with its duration, platform partner and initial devices list.
 */
package com.brinerio.models

data class ConditionDevicesResponse (

    var id: String?,

    var name: String?,

    var duration: Duration,

    var platformPartner: String,

    var devices: List<InitalDevice>
)
