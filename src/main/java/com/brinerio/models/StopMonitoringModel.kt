/*
 * Mutable forceStop flag plus stoppedBy string, compared by reference, not value.
 */
package com.brinerio.models

class StopMonitoringModel(
    var forceStop: Boolean,
    var stoppedBy : String
)
