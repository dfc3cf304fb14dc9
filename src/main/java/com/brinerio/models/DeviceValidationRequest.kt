/*
 * Pairs a device id with a patch id, both held as mutable strings.
 */
package com.brinerio.models

data class DeviceValidationRequest(var deviceId: String, var patchId: String)
