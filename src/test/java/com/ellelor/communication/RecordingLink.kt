/*
 * Implements BleComm as a recorder. sendData appends each non-null frame to sent, and the
 * mac-bound addCommNotify keeps the last protocol so a test can push notifications into it.
 * getService records each notify characteristic with its indicate flag. The remaining members do
 * nothing, and Obtain answers false.
 */
package com.ellelor.communication

import com.ellelor.communication.base.ble.BleComm
import com.ellelor.communication.base.protocol.BaseCommProtocol
import java.util.UUID

/** The Bluetooth link the ellelor tests hand a device: it keeps what is sent, the protocol listening and what is subscribed. */
class RecordingLink : BleComm {
    val sent = mutableListOf<ByteArray>()
    var protocol: BaseCommProtocol? = null
    val subscribed = mutableListOf<Pair<String, Boolean>>()
    /**
     * A null payload is dropped, so sent holds only real frames.
     */
    override fun sendData(mac: String?, data: ByteArray?) { data?.let { sent.add(it) } }
    override fun addCommNotify(mac: String?, protocol: BaseCommProtocol?) { this.protocol = protocol }
    override fun addCommNotify(protocol: BaseCommProtocol?) {}
    override fun removeCommNotify(mac: String?) {}
    override fun disconnect(mac: String?) {}
    override fun disconnect() {}
    override fun getService(mac: String?, serviceUuid: String?, writeCharUuid: String?, notifyCharUuid: String,
                            infoServiceUuid: String?, indicate: Boolean) { subscribed.add(notifyCharUuid to indicate) }
    override fun Obtain(mac: String?, serviceUuid: UUID?, charUuid: UUID?) = false
}
