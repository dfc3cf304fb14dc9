package com.velvinex.life.utils

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Checks reachability by opening a TCP connection to a public DNS server (by default; the system
// properties vigo.connectivity.host and vigo.connectivity.port name another host, e.g. this machine).
class ConnectivityChecker {


    /**
     * Suspends on the IO dispatcher for at most the connect timeout. Any IOException, timeouts
     * included, counts as no connection.
     */
    suspend fun hasConnection() : Boolean = withContext(Dispatchers.IO) {
        try {
            // Only the TCP handshake to port 53 is tested. use closes the socket right after, and
            // no DNS query is sent.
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

        private val DNS_HOST: String = System.getProperty("vigo.connectivity.host", "8.8.8.8")
        private val DNS_PORT: Int = Integer.getInteger("vigo.connectivity.port", 53)
        private const val TIMEOUT_MS = 1500

    }
}
