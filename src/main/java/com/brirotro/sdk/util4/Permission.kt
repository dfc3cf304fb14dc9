package com.brirotro.sdk.util4

import android.Manifest

/**
 * The runtime permission groups the app asks for, each with the manifest permissions it stands for:
 * location on every version, and the Bluetooth scan/connect permissions from Android 12 (API 31).
 */
sealed class Permission(private vararg val permissions: String) {

    object LegacyPermission : Permission(Manifest.permission.ACCESS_FINE_LOCATION)

    object ModernPermission : Permission(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)

    /**
     * This returns the backing vararg array itself, so changing it alters this group.
     */
    fun manifestPermissions(): Array<out String> = permissions

    companion object {
        /**
         * Either Bluetooth permission maps to ModernPermission. Any other string throws
         * IllegalArgumentException, so only these three may be passed.
         */
        fun fromManifestPermission(permission: String): Permission = when (permission) {
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN -> ModernPermission
            Manifest.permission.ACCESS_FINE_LOCATION -> LegacyPermission
            else -> throw IllegalArgumentException("Unknown permission: $permission")
        }
    }
}
