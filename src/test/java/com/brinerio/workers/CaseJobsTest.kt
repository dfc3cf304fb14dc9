package com.brinerio.workers

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.brinerio.analytics.Insight
import com.brinerio.analytics.Tracker
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.events.EcgEvents
import com.brinerio.models.DeviceConnectionStatus
import com.brinerio.monitors.EcgPatchDataMonitor
import com.brinerio.utils.DeviceUtils
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.database.EcgVitalDataDao
import com.brirotro.sdk.database.VV330PatchData
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.fcm.VigoFirebaseMessagingService
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubservers.PatientServer
import stubservers.StubServers

/**
 * The background jobs of a monitoring case against the local patient server: the signed-in patient PT1001's
 * case c-1 is brought to MONITORING with patch VV330_1A2B3C, and the app's stored case and devices are
 * fetched as the app fetches them (CloudApi).
 */
@RunWith(RobolectricTestRunner::class)
class CaseJobsTest {
    private val server = PatientServer(StubServers.loadData(Path.of(StubServers.DATA_FILE)), StubServers.HOST, 0)
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var token: String

    private fun call(method: String, path: String, body: String? = null) = StandInHost.call(server, method, path, body, token)

    private fun serverCase() = JsonParser.parseString(call("GET", "patient/case")).asJsonObject

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun params() = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        Executors.newSingleThreadExecutor(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()),
        WorkerFactory.getDefaultWorkerFactory(),
        ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
        ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })

    @Before
    fun setUp() {
        StandInHost.startWithoutApp(server)
        // Its database does not open here: enqueued work is accepted and never runs.
        runCatching { WorkManager.initialize(context, Configuration.Builder().build()) }
        token = StandInHost.startMonitoringCase(server)
    }

    @After
    fun stop() = server.stop()

    /** After the case period a patch still monitoring is told to stop sampling, and the case is fetched again. */
    @Test
    fun activeCaseUpdateStopsAMonitoringPatchAndRefetchesTheCase() {
        val events = RxBus.listen(EcgEvents::class.java).test()
        SharedPrefs.remove(AppKeys.ACTIVE_CASE)
        ActiveCaseUpdateWorker(context, params()).doWork()
        assertEquals(EcgEvents.STOP_SAMPLING, events.values().single().eventId)
        await { SharedPrefs.get(AppKeys.ACTIVE_CASE)?.caseNumber == "CN-0001" }
    }

    /** A refresh whose case shows the patch completed ends the polling before the worker returns. */
    @Test
    fun activeCaseUpdateStopsPollingOnceTheRefreshedPatchIsCompleted() {
        val events = CopyOnWriteArrayList<String>()
        Tracker.TestAccess.setForTest(object : Tracker() {
            override fun sendEvent(insight: Insight) { events.add(insight.getEvent()) }
            override fun setUserProperties() = Unit
        })
        call("POST", "patient/case/c-1/device/dataSyncCompletedVV", """{"patchId":"VV330_1A2B3C"}""")
        try {
            ActiveCaseUpdateWorker(context, params()).doWork()
        } finally {
            Tracker.TestAccess.setForTest(null)
        }
        assertTrue(events.contains("StopActiveCaseUpdateTimer"))
    }

    /** A lead below half its expected samples is reported as off while the patch is connected. */
    @Test
    fun leadHealthReportsALeadOffPatchToTheServer() {
        DeviceUtils.updateSelectedDeviceStatus(DeviceConnectionStatus.CONNECTED, "d-1")
        LeadHealthWorker(context, params()).doWork()
        await { SharedPrefs.get(AppKeys.LAST_LEAD_HEALTH_STATUS, false) }
        assertTrue(serverCase()["isPatchLeadOff"].asBoolean)
    }

    /** Once the flash is uploaded and the local table is empty, the case's data sync is reported complete. */
    @Test
    fun dataSyncCompletesWhenNothingIsLeftToUpload() {
        call("POST", "patient/case/c-1/stopmonitoring", """{"forceStop":false,"stoppedBy":"PATIENT"}""")
        StandInHost.fetchCaseAndDevices()
        DaoProvider.setEcgDataDao(object : EcgVitalDataDao {
            override fun deleteAll() = Unit
            override fun deleteByTime(time: Long) = Unit
            override fun insertAll(data: List<VV330PatchData?>) = Unit
            override fun deleteBatchByTime(time: List<Long>) = Unit
            override fun updateByTime(start: Long, end: Long) = Unit
            override fun update(vararg data: VV330PatchData) = Unit
            override fun delete(vararg data: VV330PatchData) = Unit
            override fun insert(vararg data: VV330PatchData) = Unit
            override fun updateBatchByTime(result: List<Long>, key: Long) = Unit
        })
        EcgPatchDataMonitor.setFlashDataUploaded(true)
        EcgPatchDataMonitor.checkDataSyncState()
        await { SharedPrefs.get(AppKeys.ACTIVE_CASE)?.stage == "DATASYNCCOMPLETED" }
        assertEquals("DATASYNCCOMPLETED", serverCase()["stage"].asString)
    }

    /** A push with a title and message is shown, and the case is fetched again. */
    @Test
    fun aPushIsShownAndTheCaseIsFetchedAgain() {
        SharedPrefs.remove(AppKeys.ACTIVE_CASE)
        val service = Robolectric.buildService(VigoFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("title" to "Report", "message" to "Your report is ready")).build())
        val notifications = context.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(notifications).allNotifications.size)
        await { SharedPrefs.get(AppKeys.ACTIVE_CASE)?.caseNumber == "CN-0001" }
    }

    /** A new push token is registered for the saved patient, and the access token given back is kept. */
    @Test
    fun aNewPushTokenIsRegisteredForTheSavedPatient() {
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, SharedPrefs.get(AppKeys.ACTIVE_CASE).customer)
        SharedPrefs.remove(AppKeys.TOKEN)
        Robolectric.buildService(VigoFirebaseMessagingService::class.java).create().get().onNewToken("fcm-2")
        assertEquals("fcm-2", SharedPrefs.get(AppKeys.FCM_ID))
        await { SharedPrefs.get(AppKeys.TOKEN) == token }
    }
}
