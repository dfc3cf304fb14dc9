/*
 * Holds one device record with its config, instance and timestamp strings; only config is
 * nullable.
 */
package com.brinerio.models

data class DeviceResponse(
    val __v: Int,
    val _id: String,
    val config: Config?,
    val createdAt: String,
    val customerCase: String,
    val device: String,
    val instance: DeviceInstance,
    val name: String,
    val priority: Int,
    val stage: String,
    val status: String,
    val type: String,
    val updatedAt: String
)
