/*
 * Mutable record of one ECG sample with a numeric id and time, the SDK DeviceModel, extras and a
 * flash flag.
 */
package com.brinerio.models

import com.brirotro.sdk.model.DeviceModel

class EcgSampleData(
    var id: Long,
    var deviceID: String,
    var deviceSN: String,
    var deviceName: String,
    var deviceModel: DeviceModel,
    var extras: Map<String, Any>,
    var time: Long,
    var isFlash: Boolean
)
