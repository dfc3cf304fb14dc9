/*
 * Groups five mutable strings that describe a device and its app, compared by value.
 */
package com.brinerio.models

data class MobileDeviceInfo (

        var deviceId: String,
        var platformType: String,
        var make: String,
        var model: String,
        var appVersion: String
)
