/*
 * Serializable, mutable vital record with nullable id, name and isMonitored, plus a
 * MonitoringFrequencyOld and code.
 */
package com.brinerio.models

import java.io.Serializable

class Vital(
    var id: String?,
    var name: String?,
    var isMonitored: Boolean?,
    var monitoringFrequency: MonitoringFrequencyOld,
    var code : String
) : Serializable {

}
