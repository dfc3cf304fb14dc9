/*
 * Immutable wrapper around one non-null device ID string, compared by value.
 */
package com.brinerio.models

data class DeviceId(val deviceId : String) {
}
