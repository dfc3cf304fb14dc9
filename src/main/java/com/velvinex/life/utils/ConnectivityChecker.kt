package com.velvinex.life.utils

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Checks reachability by opening a TCP connection to the host and port the system properties
// vigo.connectivity.host / vigo.connectivity.port name (the tree's fixed address was a public DNS
// server); by default the patient server's host (vigo.host, this machine) on its port 8080.
class ConnectivityChecker {


    /**
     * Suspends on the IO dispatcher for at most the connect timeout. Any IOException, timeouts
     * included, counts as no connection.
     */
    suspend fun hasConnection() : Boolean = withContext(Dispatchers.IO) {
        try {
            // Only the TCP handshake is tested; use closes the socket right after.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(DNS_HOST, DNS_PORT), TIMEOUT_MS)
            }

            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Runs the same probe as hasConnection, but delivers the result to listener on the main
     * thread.
     */
    fun checkConnection(listener: ((Boolean) -> Unit)) {

        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(DNS_HOST, DNS_PORT), TIMEOUT_MS)
                }
                withContext(Dispatchers.Main) {
                    listener(true)
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    listener(false)
                }
            }
        }
    }


    companion object {

        // Read at each check, so a setting changed after the first check applies.
        private val DNS_HOST: String
            get() = System.getProperty("vigo.connectivity.host", System.getProperty("vigo.host", "127.0.0.1"))
        private val DNS_PORT: Int get() = Integer.getInteger("vigo.connectivity.port", 8080)
        private const val TIMEOUT_MS = 1500

    }
}
