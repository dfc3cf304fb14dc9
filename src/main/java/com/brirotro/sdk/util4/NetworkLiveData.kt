package com.brirotro.sdk.util4

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData

/**
 * Whether the device has a network with internet access, as LiveData: set when the first observer
 * starts and on every change of the default network while observed.
 */
class NetworkLiveData(application: Application) : LiveData<Boolean>() {

    private val connectivityManager =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(true)
        // onLost checks the active network again, because another network may still carry
        // internet.
        override fun onLost(network: Network) = postValue(isConnected())
    }

    private fun isConnected(): Boolean {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    override fun onActive() {
        // onActive runs on the main thread, so value is set directly. The callbacks use postValue
        // instead.
        value = isConnected()
        // Registered only while observed; onInactive unregisters the same object, so it is never
        // registered twice.
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
