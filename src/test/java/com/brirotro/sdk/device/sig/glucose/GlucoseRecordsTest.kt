/*
 * Runs the read-all-records command against a glucose meter with no radio involved. After setting
 * up the context, settings and key-value store the read uses, the test posts the meter's
 * notifications on the event bus as BleConnectMaster would. It then runs the main looper and
 * checks the one SampleData delivered to the callback, as well as the sequence number remembered
 * for the device.
 */
package com.brirotro.sdk.device.sig.glucose

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Looper
import com.brirotro.sdk.Callback
import com.brirotro.sdk.VitalClient
import com.brirotro.sdk.bp5s.DeviceHub
import com.brirotro.sdk.bp5s.GlucoseDeviceMaster
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent
import com.brirotro.sdk.common.utils.EventBusHelper
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants.DataKeys
import com.brirotro.sdk.device.sig.glucose.command.BaseGlucoseRecordsCommand
import com.brirotro.sdk.device.sig.glucose.command.GetAllRecords
import com.brirotro.sdk.model.Device
import com.brirotro.sdk.model.DeviceModel
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.open.VivaLINKMMKV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.UUID

/** SDK job 6: an RACP "all records" read of a SIG glucose meter, its notifications posted as BleConnectMaster posts them. */
@RunWith(RobolectricTestRunner::class)
class GlucoseRecordsTest {

    @Test
    fun racpReadTurnsGlucoseMeasurementIntoSampleForCallback() {
        // What the SDK's init (VitalClient.init) leaves behind for the job: hub context, settings, key-value store.
        val app = RuntimeEnvironment.getApplication()
        DeviceHub.getInstance().appContext = app
        // The key-value store is kept in an mmkv folder under the test application's files
        // directory.
        VivaLINKMMKV.initialize(app, app.filesDir.absolutePath + "/mmkv")
        // A builder is created only if none exists, so a builder left by another test is kept as
        // it is.
        VitalClient.getInstance().run { if (builder == null) builder = VitalClient.Builder() }
        val device = Device("C0:DE:66:00:00:01", "Meter", -60).apply { model = DeviceModel.BleSig_Glucose }
        var result: Map<String, Any>? = null
        val read = GetAllRecords(device, GlucoseDeviceMaster.GLUCOSE_SERVICE_UUID,
            GlucoseDeviceMaster.RECORD_ACCESS_CONTROL_POINT_UUID, object : Callback {
                override fun onComplete(data: Map<String, Any>?) { result = data }
            })
        assertArrayEquals(byteArrayOf(1, 1), read.requestData) // report stored records, all

        // Flags 0x02 (concentration, kg/L), sequence 7, 2024-03-15 10:30:45, 0.0012 kg/L (SFLOAT 12e-4),
        // capillary plasma (2) from a finger (1).
        notify(device, GlucoseDeviceMaster.GLUCOSE_MEASUREMENT_UUID,
            0x02, 0x07, 0x00, 0xE8, 0x07, 3, 15, 10, 30, 45, 0x0C, 0xC0, 0x12)
        // In RACP terms these bytes are the response-code opcode 0x06, the null operator 0x00, the
        // request being answered (0x01, report stored records) and the response value 0x01.
        notify(device, GlucoseDeviceMaster.RECORD_ACCESS_CONTROL_POINT_UUID, 0x06, 0x00, 0x01, 0x01) // success
        // idle() runs every task queued on the main looper, including any that deliver the result,
        // before the checks below read it.
        shadowOf(Looper.getMainLooper()).idle()

        // The records sit in a list under "data", and single() fails unless exactly one sample
        // came back.
        val sample = (result!!["data"] as List<*>).single() as SampleData
        val time = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 15, 10, 30, 45) }
        // The year 0x07E8 = 2024 is read little-endian from 0xE8, 0x07. clear() zeroes the
        // milliseconds and every other field, so only the date and time set here count.
        assertEquals(time.timeInMillis, sample.time)
        // The sequence number is read little-endian from 0x07, 0x00.
        assertEquals(7, sample.getData<Int>(DataKeys.sequenceNumber))
        // The SFLOAT 0xC00C has exponent -4 (high nibble 0xC) and mantissa 12, so 0.0012 kg/L =
        // 1.2 g/L = 120 mg/dL, kept as an Int times 100.
        assertEquals(12000, sample.getData<Int>(DataKeys.glucose)) // 120 mg/dL at magnification 100
        assertEquals("mg/dL", sample.getData<String>(DataKeys.unit))
        // Both values come from the last byte 0x12: the type from its low nibble (2) and the
        // location from its high nibble (1).
        assertEquals(2, sample.getData<Int>(DataKeys.bgmType))
        assertEquals(1, sample.getData<Int>(DataKeys.bgmLocation))
        // The sequence number of the record just read is kept per device and can be read back
        // through the command's static helper.
        assertEquals(7, BaseGlucoseRecordsCommand.getLatestSequenceNumber(device))
    }

    /**
     * Wraps the bytes in a CharacteristicChangedEvent. It holds the platform device for the
     * meter's id, a bare characteristic that carries only the UUID, and each Int narrowed with
     * toByte, so 0xE8 becomes the byte -24.
     */
    private fun notify(device: Device, uuid: UUID, vararg bytes: Int) {
        EventBusHelper.getDefault().post(CharacteristicChangedEvent().apply {
            this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.id)
            characteristic = BluetoothGattCharacteristic(uuid, 0, 0)
            data = ByteArray(bytes.size) { bytes[it].toByte() }
        })
    }
}
