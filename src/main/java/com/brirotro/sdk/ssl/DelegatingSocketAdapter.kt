/*
 * Wraps a factory so that a real adapter is made only once the factory accepts a socket. The first
 * matching socket creates the delegate, and every later call reuses it. Until then, configureTls
 * does nothing and getSelectedProtocol returns null.
 */
package com.brirotro.sdk.ssl

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * Adapter for accessing platform-specific methods by delegating to other socket adapters based on
 * the matches method of the provided [socketAdapterFactory].
 */
class DelegatingSocketAdapter(private val socketAdapterFactory: SocketAdapterFactory) :
    SocketAdapter {
  private var delegate: SocketAdapter? = null

  /**
   * Synchronized so that two threads cannot both create a delegate. Once one exists, it is
   * returned for any socket without asking the factory again.
   */
  @Synchronized
  private fun findDelegate(sslSocket: SSLSocket): SocketAdapter? {
    if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
      delegate = socketAdapterFactory.createSocketAdapter(sslSocket)
    }

    return delegate
  }

  /**
   * Always true, because support is decided per socket by matchesSocket.
   */
  override fun isSupported(): Boolean = true

  override fun matchesSocket(sslSocket: SSLSocket): Boolean =
      socketAdapterFactory.matchesSocket(sslSocket)

  override fun getSelectedProtocol(sslSocket: SSLSocket) =
      findDelegate(sslSocket)?.getSelectedProtocol(sslSocket)

  override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
    findDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
  }

  interface SocketAdapterFactory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean
    fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter
  }
}
