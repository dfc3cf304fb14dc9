/*
 * Fills an in-memory copy of the app's VitalDatabase with three samples at times 1, 2 and 3, then
 * reads them back through EcgVitalDataDaoRoom.queryPage in pages of two.
 */
package com.brirotro.sdk.database

import androidx.room.Room
import com.brinerio.database.VitalDatabase
import com.brirotro.sdk.model.DeviceModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The patch's stored samples, read a page at a time from the app's table. */
@RunWith(RobolectricTestRunner::class)
class EcgVitalDataDaoRoomTest {

    @Test
    fun aPageStartsAtTheCursorAndHoldsAtMostItsSize() {
        // Room rejects queries on the main thread unless told otherwise, and this test calls the
        // DAO directly.
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), VitalDatabase::class.java)
            .allowMainThreadQueries().build()
        val table = EcgVitalDataDaoRoom(database)
        table.insert(*(1L..3L).map { VV330PatchData(SampleRecord().apply { deviceID = "d-1"; deviceSN = "SN1"; deviceName = "ECGRec_SN1"; deviceModel = DeviceModel.VV330; setTime(it) }, null) }.toTypedArray())
        assertEquals(listOf(1L, 2L), table.queryPage(0, 2)!!.map { it.time })
        // Cursor 2 with size 2 finds one row left, so a short last page comes back holding just
        // that row.
        assertEquals(listOf(3L), table.queryPage(2, 2)!!.map { it.time })
        database.close()
    }
}
