/*
 * Mutable record of one ECG reading's device identity and time, with extras kept in a mutable map.
 */
package com.brinerio.models

class EcgData(
    var id: String,
    var deviceId: String,
    var deviceSN: String,
    var deviceName: String,
    var deviceModel: String,
    var time: String,
    val extras: MutableMap<String, Any>
)
