/*
 * Immutable holder of the single isPatchLeadOff flag, compared by value.
 */
package com.brinerio.models

data class DeviceLeadStatus(val isPatchLeadOff: Boolean)
