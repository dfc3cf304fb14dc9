package com.brirotro.sdk.connectivity

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A source of network state changes: subclasses listen to the system between startListening and
 * stopListening and report each change through notifyStateChange to the added listeners.
 */
abstract class BaseConnectivityMonitor {

    /**
     * A copy-on-write list lets a listener add or remove listeners during notifyStateChange. The
     * running loop keeps seeing the list as it was when the loop started.
     */
    private val listeners = CopyOnWriteArrayList<(Connectivity.NetworkState) -> Unit>()

    abstract fun currentNetworkState(): Connectivity.NetworkState

    abstract fun startListening()

    abstract fun stopListening()

    /**
     * Adding the same listener twice makes it run twice for each change.
     */
    fun addListener(listener: (Connectivity.NetworkState) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Removal goes by equality, so pass the same lambda instance that was given to addListener.
     */
    fun removeListener(listener: (Connectivity.NetworkState) -> Unit) {
        listeners.remove(listener)
    }

    protected fun notifyStateChange(state: Connectivity.NetworkState) {
        listeners.forEach { it(state) }
    }
}
