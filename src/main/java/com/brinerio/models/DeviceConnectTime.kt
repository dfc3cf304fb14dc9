/*
 * Mutable pair of a nullable device ID and timestamp, the timestamp kept as an unparsed string.
 */
package com.brinerio.models

data class DeviceConnectTime(var deviceId: String?, var timestamp: String?)
