/*
 * Seals VV200 advertising packets with AES-CCM and feeds them to ThermometerDevice. A compensation
 * packet sealed under the device's password must be accepted, and its offset must be added to the
 * next realtime temperature; one sealed under another password must be rejected. realtime gathers
 * the listener's realtime readings, and each test expects exactly one. A third test passes a
 * Robolectric scan result through VitalClient and SdkBleHost, then parses the packetHex carried by
 * the found Device. A fourth checks that a Device known only by its address gets its model.
 */
package com.brirotro.sdk.thermometer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.brirotro.model.CacheTempData
import com.brirotro.model.ChargerInfo
import com.brirotro.sdk.SdkBleHost
import com.brirotro.sdk.VitalClient
import com.brirotro.sdk.ble.BluetoothScanListener
import com.brirotro.sdk.common.ble.scan.ScanOptions
import com.brirotro.sdk.model.Device
import com.brirotro.sdk.model.DeviceInfoUtils
import com.brirotro.sdk.model.DeviceModel
import com.brirotro.vdireader.VDICommonBleListener
import com.brirotro.vdireader.VDIType
import com.peel.prefs.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.modes.CCMBlockCipher
import org.spongycastle.crypto.params.AEADParameters
import org.spongycastle.crypto.params.KeyParameter

/** VV200 advertising packets: a charger packet's offset is stored and added to the following temperature packets; a scan through VitalClient hands the advertisement on. */
@RunWith(RobolectricTestRunner::class)
class ThermometerDeviceTest {
    private val realtime = ArrayList<CacheTempData>()
    private val listener = object : VDICommonBleListener {
        override fun onCachedRealTemperatureUpdated(data: CacheTempData) { realtime.add(data) }
        override fun onCachedHistoryTemperatureUpdated(data: CacheTempData, history: ArrayList<CacheTempData>?) {}
        override fun onChargerInfoUpdate(info: ChargerInfo) {}
        override fun onTemperatureAbnormalStatusUpdate(macAddress: String, status: VDIType.ABNORMAL_TEMPERATURE_STATUS) {}
    }
    /**
     * Shared by the first two tests; its compensation state lives on this instance, and its
     * password is set in setUp.
     */
    private val device = ThermometerDevice("VV200-01", "AA:BB:CC:DD:EE:01", System.currentTimeMillis())

    @Before
    fun setUp() {
        SharedPrefs.init(RuntimeEnvironment.getApplication())
        // VitalClient is a process-wide singleton, so a builder is installed only when none is
        // present, and one left by an earlier test is kept.
        if (VitalClient.getInstance().builder == null) VitalClient.getInstance().builder = VitalClient.Builder()
        // A compensation packet is accepted only when sealed under this password, as the
        // wrong-password test shows.
        device.setPassword("k3q9x7m2")
        device.setRealtimeEnabled(true)
    }

    /**
     * Stops the BLE host that the scan test starts, so it does not carry into the next test.
     */
    @After
    fun tearDown() = SdkBleHost.stop()

    // Layout read by ThermometerDevice: salt [18,26), nonce [6,16)+[26,42), aad [10,26), msgType [10,14), sealed payload [42,62).
    private fun packet(key: String, msgType: String, payload: String): String {
        // Only msgType changes between packets, and it falls inside both the nonce range and the
        // aad range, so each packet's type is bound into its seal.
        val head = "0201061aff" + msgType + "0d00" + "5a3c7e11" + "ff01020304050607"
        val ccm = CCMBlockCipher(AESEngine())
        // The 32 is the CCM MAC size in bits, so the 6-byte payload seals to 10 bytes, or 20 hex
        // characters, which exactly fill [42,62) after the 42-character head.
        ccm.init(true, AEADParameters(KeyParameter(CryptoUtils.deriveKey(key, head.substring(18, 26), 4)), 32,
            CryptoUtils.hexToBytes(head.substring(6, 16) + head.substring(26, 42)), CryptoUtils.hexToBytes(head.substring(10, 26))))
        val plain = CryptoUtils.hexToBytes(payload)
        val out = ByteArray(ccm.getOutputSize(plain.size))
        // processBytes returns how many bytes it wrote (CCM buffers input until the end), so
        // doFinal continues from that offset and writes the sealed data with its tag.
        ccm.doFinal(out, ccm.processBytes(plain, 0, plain.size, out, 0))
        return head + CryptoUtils.bytesToHex(out)
    }

    // 0x0248 * 0.0625 = 36.5 degrees, battery 0x5a, firmware V1.2
    private fun temperatureAfter(chargerPacket: String, accepted: Boolean): CacheTempData {
        // The compensation packet is parsed first, and its boolean says whether it was accepted;
        // in either case the realtime packet below is parsed afterwards.
        assertEquals(accepted, device.parseCompensationPacket(chargerPacket, "11:22:33:44:55:66", -60, listener))
        // The realtime packet is sealed with DEFAULT_KEY here, while the compensation packet uses
        // the password under test.
        device.setPacketHex(packet(ProtocolConstants.DEFAULT_KEY, ProtocolConstants.MSG_TYPE_REALTIME, "02485a120000"))
        assertTrue(device.parseTemperaturePacket("11:22:33:44:55:66", -60, listener))
        // One entry means the temperature packet gave a single reading and the compensation packet
        // gave none to this callback.
        assertEquals(1, realtime.size)
        return realtime[0]
    }

    @Test
    fun chargerOffsetIsStoredAndAddedToTheNextTemperature() {
        // offset 0x1388 * 0.0001 = 0.5
        val data = temperatureAfter(packet("k3q9x7m2", ProtocolConstants.MSG_TYPE_COMPENSATION, "13885a120000"), true)
        // 36.5 from the realtime payload plus the 0.5 offset gives 37.0.
        assertEquals(37.0f, data.rawTemperature, 0.001f)
        assertEquals(90, data.patchBatteryLevel)
        assertEquals("V1.2", data.patchFW)
    }

    @Test
    fun chargerPacketSealedWithAnotherPasswordIsIgnored() {
        val data = temperatureAfter(packet("wrongpw0", ProtocolConstants.MSG_TYPE_COMPENSATION, "13885a120000"), false)
        // A rejected packet leaves the same 36.5 + 0.28 that the scan test gets from a device that
        // saw no compensation packet at all.
        assertEquals(36.5f + 0.28f, data.rawTemperature, 0.001f)
    }

    @Test
    fun aVv200AdvertisementFromAScanGivesATemperature() {
        // A VV200 advertises without a name from an address of the maker's range (DeviceInfoUtils.getDeviceModel).
        val thermometer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("B4:E7:82:00:00:01")
        val advertisement = CryptoUtils.hexToBytes(packet(ProtocolConstants.DEFAULT_KEY, ProtocolConstants.MSG_TYPE_REALTIME, "02485a120000"))
        // The shadow scanner hands this queued result to a scan started afterwards, so it is added
        // before the host starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
            .addScanResult(ScanResult(thermometer, ScanRecord.parseFromBytes(advertisement), -70, System.nanoTime()))
        SdkBleHost.start()
        var found: Device? = null
        val scan = object : BluetoothScanListener {
            override fun onDeviceFound(device: Device) { found = device }
        }
        VitalClient.getInstance().startScan(ScanOptions.Builder().setTimeout(10000).build(), scan)
        val vv200 = SdkBleHost.await("VV200 found") { found }
        VitalClient.getInstance().stopScan(scan)

        val fromScan = ThermometerDevice("VV200", vv200.id, System.currentTimeMillis())
        fromScan.setRealtimeEnabled(true)
        // The found Device carries the raw advertisement as packetHex; a fresh ThermometerDevice
        // with no password or compensation parses it.
        fromScan.setPacketHex(vv200.getExtraInfo("packetHex"))
        assertTrue(fromScan.parseTemperaturePacket(vv200.id, vv200.rssi, listener))
        assertEquals(36.5f + 0.28f, realtime.single().rawTemperature, 0.001f)
    }

    @Test
    fun aVv200KnownOnlyByItsAddressIsGivenItsModel() {
        // As the SDK restores a stored device before connecting it (ConnectionMonitor.toDeviceList).
        val stored = Device("B4:E7:82:00:00:01", null, -70)
        // The name is null, so initModel has only the address to go on.
        DeviceInfoUtils.initModel(stored)
        assertEquals(DeviceModel.VV200, stored.model)
    }
}
