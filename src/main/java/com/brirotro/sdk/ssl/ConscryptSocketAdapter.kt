/*
 * Lets TLS setup work with Conscrypt sockets. Before the handshake it turns on session tickets and
 * sets the ALPN protocol names, and after the handshake it reads the negotiated protocol. Each
 * method first checks that the socket is a Conscrypt socket; if not, it does nothing or returns
 * null.
 */
package com.brirotro.sdk.ssl

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt

class ConscryptSocketAdapter : SocketAdapter {

  override fun isSupported() = ConscryptPlatform.isSupported

  override fun matchesSocket(sslSocket: SSLSocket): Boolean {
    return Conscrypt.isConscrypt(sslSocket)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return if (matchesSocket(sslSocket)) {
      Conscrypt.getApplicationProtocol(sslSocket)
    } else null
  }

  override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
    if (matchesSocket(sslSocket)) {
      Conscrypt.setUseSessionTickets(sslSocket, true)
      Conscrypt.setApplicationProtocols(sslSocket, Platform.alpnProtocolNames(protocols).toTypedArray())
    }
  }

  companion object {
    /**
     * Matches only when Conscrypt is usable on this platform and the socket is a Conscrypt socket.
     * A DelegatingSocketAdapter uses this test to decide when to create the adapter.
     */
    val factory: DelegatingSocketAdapter.SocketAdapterFactory = object : DelegatingSocketAdapter.SocketAdapterFactory {
      override fun matchesSocket(sslSocket: SSLSocket): Boolean =
          ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

      override fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter =
          ConscryptSocketAdapter()
    }
  }
}
