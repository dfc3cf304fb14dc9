package com.brirotro.sdk.database

import com.brirotro.sdk.model.DeviceModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's Room database as the app opens it at start, with the DAO the tree holds. */
@RunWith(RobolectricTestRunner::class)
class VitalDatabaseHolderTest {

    @Test
    fun theOpenedDatabaseStoresAndReadsAnEcgRow() {
        VitalDatabaseHolder.initialize(RuntimeEnvironment.getApplication())
        val dao = VitalDatabaseHolder.getDao()!!
        dao.insertEntities(EcgData(7, "D-1", "SN-1", "VV330", DeviceModel.VV330, 1000L, hashMapOf("hr" to 72.0), null))

        val row = dao.queryAll()!!.single()
        assertEquals(DeviceModel.VV330, row.ecgDeviceModel)
        assertEquals(72.0, row.ecgExtras["hr"])
        assertEquals(1L, dao.getCount())
    }
}
