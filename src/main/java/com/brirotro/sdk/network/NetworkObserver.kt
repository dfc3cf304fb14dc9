package com.brirotro.sdk.network

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A source of default-network changes: subclasses follow the system between startMonitoring and
 * stopMonitoring and hand each new state to dispatchState, which passes it to the observers.
 */
abstract class NetworkObserver {

    /**
     * Copy-on-write lets an observer add or remove observers during dispatch; the loop keeps its
     * snapshot.
     */
    private val observers = CopyOnWriteArrayList<(Connectivity.State) -> Unit>()

    abstract fun getCurrentCapabilities(): Connectivity.State

    abstract fun startMonitoring()

    abstract fun stopMonitoring()

    fun addObserver(observer: (Connectivity.State) -> Unit) {
        observers.add(observer)
    }

    fun removeObserver(observer: (Connectivity.State) -> Unit) {
        // Needs the same function instance that was added.
        observers.remove(observer)
    }

    protected fun dispatchState(state: Connectivity.State) {
        observers.forEach { it(state) }
    }
}
