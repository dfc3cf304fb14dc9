/*
 * Carries one flag telling whether Bluetooth is enabled.
 */
package com.brinerio.models

data class BluetoothState (
    var enabled: Boolean
)
