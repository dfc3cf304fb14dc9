/*
 * Turns system connectivity information into NetworkState values for BaseConnectivityMonitor.
 * currentNetworkState polls the active network once. Between startListening and stopListening, a
 * receiver for CONNECTIVITY_ACTION works out a state on each broadcast and passes it to
 * notifyStateChange. stopListening must only follow startListening, because Android's
 * unregisterReceiver throws for a receiver that is not registered.
 */
package com.velvinex.life.networkconnecticvity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.brirotro.sdk.connectivity.BaseConnectivityMonitor
import com.brirotro.sdk.connectivity.Connectivity.NetworkState

class NetworkConnectivityMonitor(
    private val context: Context,
    private val cm: ConnectivityManager
) : BaseConnectivityMonitor() {

    /**
     * One receiver instance is used for both registration and unregistration.
     */
    private val receiver = ConnectivityReceiver()

    override fun currentNetworkState(): NetworkState {
        // A null active network is reported as Disconnected, even while a connection is still
        // being set up.
        val activeNetworkInfo = cm.activeNetworkInfo
        return if (activeNetworkInfo != null) {
            NetworkState.Connected.WithNetworkInfo(activeNetworkInfo)
        } else {
            NetworkState.Disconnected
        }
    }

    override fun startListening() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun stopListening() {
        context.unregisterReceiver(receiver)
    }

    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            var newProperty = cm.activeNetworkInfo
            val changedProperty = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            var sendAlert: NetworkState? = null
            // Prefer the active network; otherwise fall back to the network info carried by the broadcast
            if (newProperty != null && newProperty.isConnectedOrConnecting) {
                sendAlert = NetworkState.Connected.WithNetworkInfo(newProperty)
            } else if (newProperty != null && changedProperty != null && newProperty.isConnectedOrConnecting != changedProperty.isConnectedOrConnecting) {
                sendAlert = NetworkState.Connected.WithNetworkInfo(changedProperty)
            } else if (newProperty != null || changedProperty != null) {
                sendAlert = (newProperty ?: changedProperty!!).let { if (it.isConnectedOrConnecting) NetworkState.Connected.WithNetworkInfo(it) else NetworkState.Disconnected }
            } else {
                sendAlert = NetworkState.Disconnected
            }
            notifyStateChange(sendAlert)
        }
    }
}
