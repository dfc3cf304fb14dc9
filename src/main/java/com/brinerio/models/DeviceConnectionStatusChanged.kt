/*
 * Wraps a single mutable DeviceConnectionStatus value, with value-based equality from the data
 * class.
 */
package com.brinerio.models

data class DeviceConnectionStatusChanged (var deviceStatus : DeviceConnectionStatus)
