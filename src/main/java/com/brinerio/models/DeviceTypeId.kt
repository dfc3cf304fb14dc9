/*
 * Wraps a single mutable device type id string in a data class.
 */
package com.brinerio.models

data class DeviceTypeId(var deviceTypeId: String)
