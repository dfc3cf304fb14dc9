/*
 * Checks how the ECG sync task batches stored samples, using a local ingestion server and an
 * in-memory table. SyncTaskHost starts the server and points Statics.SERVER_ENV at its port. It
 * then saves or removes the ingestion configuration, stores one device, and installs the table as
 * the ECG DAO. Each test fills rows, stores an active case with a given stage, and calls
 * EcgDataSyncTask.fetchData(). It then checks which rows are left in the table and which packets
 * the server received.
 */
package com.brinerio.database

import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.env.Environment2
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brinerio.models.IngestionConfigParams
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.database.EcgVitalDataDao
import com.brirotro.sdk.database.VV330PatchData
import com.brirotro.sdk.model.DeviceModel
import com.brirotro.sdk.model.SampleData
import com.google.firebase.FirebaseApp
import com.peel.prefs.SharedPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubservers.IngestionServer
import stubservers.StubServers

/** The local table and the stand-in ingestion server the sync task runs against, with [config] saved (none when null). */
abstract class SyncTaskHost(private val config: IngestionConfigParams?) {
    /**
     * setUp passes server.port() to the environment only after start(), so the task calls the port
     * the server is actually on.
     */
    protected val server = IngestionServer(StubServers.HOST, 0)
    /**
     * This list backs the table; tests append to it and assert on it, and its insertion order
     * counts as oldest first.
     */
    protected val rows = ArrayList<SampleData>()

    /** The local table: the oldest 100 rows, deleted by the times the server took. */
    private val table = object : EcgVitalDataDao {
        // count follows the live list, so the task sees every pending row.
        override val count get() = rows.size.toLong()
        // The copy of at most the first 100 rows means deleting from rows cannot change the list
        // the task is still reading.
        override fun queryAll() = ArrayList(rows.take(100))
        // This removes every row whose time was sent: with 1000 and 2000 sent, both go; if only
        // 1000 is sent, 2000 stays.
        override fun deleteBatchByTime(time: List<Long>) { rows.removeAll { it.time in time } }
        override fun deleteAll() = rows.clear()
        // The remaining writes do nothing, so rows changes only through deleteBatchByTime and
        // deleteAll.
        override fun deleteByTime(time: Long) = Unit
        override fun insertAll(data: List<VV330PatchData?>) = Unit
        override fun updateByTime(start: Long, end: Long) = Unit
        override fun update(vararg data: VV330PatchData) = Unit
        override fun delete(vararg data: VV330PatchData) = Unit
        override fun insert(vararg data: VV330PatchData) = Unit
        override fun updateBatchByTime(result: List<Long>, key: Long) = Unit
    }

    /**
     * Its caseNumber CN-0001 is the value the tests expect as the packet's name.
     */
    protected fun case(stage: String) = Json.gson().fromJson(
        """{"id":"c-1","caseNumber":"CN-0001","stage":"$stage","status":"ONGOING"}""", CaseInititaliseResponse::class.java)

    /**
     * The time is both the row's key for deletion and the time in extras; removing "hr" from
     * extras makes a packet that cannot be sent.
     */
    protected fun sample(time: Long) = SampleData().apply {
        this.time = time
        deviceName = "VV330_1A2B3C"
        deviceID = "AA:BB"
        deviceSN = "1A2B3C"
        deviceModel = DeviceModel.VV330
        extras = hashMapOf("time" to time, "receiveTime" to time, "hr" to 72, "rr" to 830, "leadOn" to true)
    }

    @Before
    fun setUp() {
        server.start()
        Statics.APP = RuntimeEnvironment.getApplication()
        // Firebase is initialized only when this application has no app yet, so repeated setUps do
        // not initialize it twice.
        if (FirebaseApp.getApps(Statics.APP).isEmpty()) FirebaseApp.initializeApp(Statics.APP)
        Statics.SERVER_ENV = Environment2(StubServers.HOST, server.port(), "http://${StubServers.HOST}:1/", "", false)
        SharedPrefs.init(Statics.APP)
        // With no config, the key is removed so a value saved by an earlier test does not carry
        // over.
        if (config == null) SharedPrefs.remove(AppKeys.INGESTION_CONFIGURATION_DETAILS)
        else SharedPrefs.put(AppKeys.INGESTION_CONFIGURATION_DETAILS, config)
        SharedPrefs.put(AppKeys.DEVICES_LIST, arrayListOf(Json.gson().fromJson(
            """{"id":"d-1","name":"VV330","stage":"MONITORING","status":"ONGOING"}""", Device::class.java)))
        DaoProvider.setEcgDataDao(table)
    }

    @After
    fun stop() {
        // The gRPC client is disconnected only if one exists, and before the server stops.
        Statics.ecgGrpc()?.disconnect()
        server.stop()
    }
}

/** The stored patch samples go to the ingestion server (EcgDataSyncTask -> IngestionClient) by its batch rule. */
@RunWith(RobolectricTestRunner::class)
class EcgDataSyncTaskTest : SyncTaskHost(IngestionConfigParams(15, 3)) {
    @Test
    fun rowsWaitForAFullBatchUnlessTheCaseIsSyncingItsData() {
        SharedPrefs.put(AppKeys.ACTIVE_CASE, case("MONITORING"))
        rows += listOf(sample(1000), sample(2000))
        EcgDataSyncTask.fetchData()
        // In MONITORING, two rows are fewer than the configured batch, so both stay and nothing is
        // sent.
        assertEquals(2, rows.size)
        assertEquals(0, server.received().size)

        SharedPrefs.put(AppKeys.ACTIVE_CASE, case("DATASYNC"))
        EcgDataSyncTask.fetchData()
        // In DATASYNC, the same two rows go out in a single packet and both are deleted.
        assertEquals(0, rows.size)
        val packet = server.received().single()
        assertEquals("CN-0001", packet.name)
        // The packet's version carries the sample's deviceName.
        assertEquals("VV330_1A2B3C", packet.version)
        assertEquals(2, packet.dataCount)
    }

    /** A stored packet that can't be sent (it has no heart rate) stays, and the sync still ends. */
    @Test
    fun aPacketThatCannotBeSentDoesNotHoldTheSync() {
        SharedPrefs.put(AppKeys.ACTIVE_CASE, case("DATASYNC"))
        rows += listOf(sample(1000), sample(2000).apply { extras.remove("hr") })
        EcgDataSyncTask.fetchData()
        // Only row 1000 was accepted and deleted; row 2000, which has no heart rate, remains.
        assertEquals(listOf(2000L), rows.map { it.time })
        assertEquals(1, server.received().single().dataCount)
    }
}

/** Before any ingestion configuration is saved, the task takes batches of 100 and still sends a syncing case's rows. */
@RunWith(RobolectricTestRunner::class)
class EcgDataSyncTaskWithoutConfigTest : SyncTaskHost(null) {
    @Test
    fun aSyncingCasesRowsAreSent() {
        SharedPrefs.put(AppKeys.ACTIVE_CASE, case("DATASYNC"))
        rows += listOf(sample(1000), sample(2000))
        EcgDataSyncTask.fetchData()
        assertEquals(0, rows.size)
        // Two rows are far below the default batch of 100, yet the DATASYNC stage still sends
        // them.
        assertEquals(2, server.received().single().dataCount)
    }
}
