package com.brirotro.sdk.ssl

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

/** Access to platform-specific features. */
interface SocketAdapter {

    /**
     * Returns a [X509TrustManager] for [sslSocketFactory]. Returns null unless an implementation
     * provides one.
     */
    @Throws(IllegalAccessException::class)
    fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        // Callers must handle null, since an implementation that does not override this gives no
        // trust manager.
        return null
    }

    /**
     * Whether [trustManager] can return a usable [X509TrustManager]. Returns false unless an
     * implementation says otherwise.
     */
    fun supportsTrustManager(sslSocketFactory: SSLSocketFactory): Boolean {
        // Keep this in step with trustManager: the defaults pair false with null, so an override
        // of one usually needs the other.
        return false
    }

    /**
     * Returns true if this adapter can be used on the current platform.
     */
    fun isSupported(): Boolean

    /**
     * Returns true if this socket is matched by this provider.
     */
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /**
     * Configure the TLS extensions for `sslSocket` exchange on a newly-connected handshaking
     * socket.
     *
     * @param[sslSocket] newly-connected TLS socket, prior to handshake start.
     * @param[hostname] hostname of the remote host we are connecting to.
     * @param[protocols] the list of protocols to negotiate.
     */
    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

    /**
     * Called after the TLS handshake has succeeded, should return the negotiated protocol or null
     * if no protocol was negotiated.
     */
    fun getSelectedProtocol(sslSocket: SSLSocket): String?
}
