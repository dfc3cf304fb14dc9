package com.brinerio.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

object Util {
    fun isBLEEnabled(context: Context): Boolean {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val btAdapter: BluetoothAdapter? = bluetoothManager.adapter
        return btAdapter != null && btAdapter.isEnabled
    }

    fun isBLESupported(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    fun isLocationEnable(context: Context): Boolean {
        var locationEnabled = true
        // Below API 23 this check is skipped and location always counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val lm =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val network_enabled =
                    lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (gps_enabled || network_enabled) {
                    return locationEnabled
                }
            } catch (ignored: Exception) {
            }
            // Reached when neither provider is enabled or the lookup threw, so any failure reads
            // as disabled.
            locationEnabled = false
        }
        return locationEnabled
    }

    inline fun <T : Any, R> Collection<T?>.whenAllNotNull(block: (List<T>) -> R) {
        // An empty collection still runs the block, with an empty list; one null anywhere skips
        // the block and nothing is returned.
        if ((this.isEmpty()) || (this.all { it != null })) block(this.toList() as List<T>)
    }
}
