/*
 * Wraps a single ECGLeadStatus record as the data field of a payload.
 */
package com.brirotro.sdk.database

data class DeviceLeadData(val data: ECGLeadStatus)
