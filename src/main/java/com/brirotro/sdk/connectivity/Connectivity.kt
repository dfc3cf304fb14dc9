package com.brirotro.sdk.connectivity

import android.net.NetworkInfo

/**
 * Network states a BaseConnectivityMonitor reports.
 */
object Connectivity {
    /**
     * Sealed, so a `when` over every subtype is exhaustive without an else branch.
     */
    sealed class NetworkState {
        sealed class Connected : NetworkState() {
            /** Connected, with the system's description of the network. */
            class WithNetworkInfo(@Suppress("DEPRECATION") val networkInfo: NetworkInfo) : Connected()
        }

        /**
         * There is a single Disconnected instance, so check for it with `is` or ===.
         */
        object Disconnected : NetworkState()
    }
}
