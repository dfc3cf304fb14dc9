/*
 * Checks both directions of WifiUtil's discovery. A UDP socket on loopback port 10000 plays the
 * scale, and the broadcast setting is pointed at loopback. The test first checks the exact bytes
 * of the query WifiUtil sends. It then sends a reply back to the query's source address and checks
 * how the listener splits that reply into mac and data.
 */
package com.ellelor.communication.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The Wi-Fi scale search: the query broadcast goes to the address the setting names (here this
 * machine, standing in for the scale), and a reply is cut into the scale's mac and its data.
 */
@RunWith(RobolectricTestRunner::class)
class WifiScaleDiscoveryTest {

    /**
     * Runs after every test, so the discovery started here and the broadcast address do not carry
     * over into a later test in the same JVM.
     */
    @After
    fun tearDown() {
        WifiUtil.getInstance().stopDiscovery()
        System.clearProperty("ellelor.wifi.broadcast")
    }

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun queryGoesToTheConfiguredAddressAndReplyGivesMacAndData() {
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        System.setProperty("ellelor.wifi.broadcast", "127.0.0.1")

        val received = CountDownLatch(1)
        var mac: String? = null
        var data: ByteArray? = null
        val wifi = WifiUtil.getInstance()
        wifi.init(context, null)
        wifi.addListener { m, d -> mac = m; data = d; received.countDown() }

        // The socket is bound before startDiscovery, so the query is not sent before anyone
        // listens. The 5000 ms timeout makes receive throw instead of hanging if no query arrives.
        DatagramSocket(10000, InetAddress.getByName("127.0.0.1")).use { scale ->
            scale.soTimeout = 5000
            wifi.startDiscovery()
            val query = DatagramPacket(ByteArray(64), 64)
            scale.receive(query)
            assertArrayEquals(bytes(0xB0, 0x04, 0x00, 0x00, 0xFF, 0xD0, 0xCF), query.data.copyOf(query.length))

            // 6 header bytes, 4 data bytes, the 6-byte mac, 1 trailing byte
            val reply = bytes(0xA0, 0x0E, 0x00, 0x00, 0xFF, 0xD0, 0x11, 0x22, 0x33, 0x44,
                0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x99)
            // Sending to query.socketAddress reaches whatever port WifiUtil sent from. The latch
            // lets the test wait up to 5 seconds for the listener to fire.
            scale.send(DatagramPacket(reply, reply.size, query.socketAddress))
            assertTrue(received.await(5, TimeUnit.SECONDS))
        }
        // The reply's bytes 10 to 15 are expected as an uppercase hex mac with no separators, and
        // bytes 6 to 9 as the data. The header and the trailing byte are dropped.
        assertEquals("001A2B3C4D5E", mac)
        assertArrayEquals(bytes(0x11, 0x22, 0x33, 0x44), data)
    }
}
