/*
 * Reports the default network's capabilities as a Connectivity.State, either read once on request
 * or pushed through dispatchState while monitoring. startMonitoring and stopMonitoring register
 * and unregister one shared callback, so each stop should follow a matching start.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.brirotro.sdk.network.Connectivity
import com.brirotro.sdk.network.NetworkObserver

@RequiresApi(Build.VERSION_CODES.N)
class NetworkCapabilityMonitor(
    private val connectivityManager: ConnectivityManager
) : NetworkObserver() {

    /**
     * One instance is reused so that unregistering removes exactly the callback that was
     * registered.
     */
    private val capabilityCallback = CapabilityCallback()

    override fun getCurrentCapabilities(): Connectivity.State {
        // With no active network, the capabilities lookup returns null, which yields Disconnected.
        val currentCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return currentCapabilities?.let { Connectivity.State.Connected.WithCapabilities(it) }
            ?: Connectivity.State.Disconnected.INSTANCE
    }

    override fun startMonitoring() {
        connectivityManager.registerDefaultNetworkCallback(capabilityCallback)
    }

    override fun stopMonitoring() {
        connectivityManager.unregisterNetworkCallback(capabilityCallback)
    }

    inner class CapabilityCallback : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            dispatchState(Connectivity.State.Disconnected.INSTANCE)
        }

        /**
         * A changed capability set on the default network is reported as a fresh Connected state.
         */
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            dispatchState(Connectivity.State.Connected.WithCapabilities(capabilities))
        }
    }
}
