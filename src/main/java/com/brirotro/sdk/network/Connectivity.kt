package com.brirotro.sdk.network

import android.net.NetworkCapabilities

/**
 * Network states a NetworkObserver reports.
 */
object Connectivity {
    sealed class State {
        sealed class Connected : State() {
            /** Connected, with the capabilities of the default network. */
            class WithCapabilities(val capabilities: NetworkCapabilities) : Connected()
        }

        class Disconnected private constructor() : State() {
            companion object {
                /**
                 * JvmField exposes INSTANCE to Java as a static field; the private constructor
                 * keeps it the only Disconnected.
                 */
                @JvmField
                val INSTANCE = Disconnected()
            }
        }
    }
}
