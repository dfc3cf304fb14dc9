/*
 * Mutable record of a device's live-streaming start, address, signal strength, extras and time
 * zone.
 */
package com.brinerio.models

data class LiveStreamingTime(
    var deviceId: String?,
    var liveStreamingStartTime: String?,
    var deviceAddress: String?,
    var rssi: Int?,
    var extras: Map<String, Any>?,
    var timeZone: String?,
) {
    /**
     * Shorter form that sets rssi and extras to null.
     */
    constructor(
        deviceId: String?,
        liveStreamingStartTime: String,
        deviceAddress: String?,
        timeZone: String?,
    ) : this(deviceId, liveStreamingStartTime, deviceAddress, null, null, timeZone)
}
