/*
 * Checks that an UpdateIngestionConfigScheduler SCHEDULE event, published on RxBus after the
 * dashboard is open, stores the crucial ingestion config and enqueues the DB worker as unique
 * work. It then moves the main looper's clock to show the enqueued work keeps its id until the
 * stored delay has fully passed. After that, it waits for a different enqueued id, the rescheduled
 * run. Firebase and WorkManager must be set up before the dashboard, and the customer and app
 * version must be stored before it opens.
 */
package com.velvinex.life.home.view

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.UpdateIngestionConfigScheduler
import com.brinerio.models.Customer
import com.brinerio.models.IngestionConfigParams
import com.brirotro.sdk.util4.CountryContentProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.DashBoardScreen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * When the device manager asks for the ingestion schedule (lead on, device ready), the live ECG screen sets the
 * crucial rate, and the DB worker runs after its stored delay.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class IngestionScheduleTest {
    @Test
    fun theDeviceManagersRequestSetsTheCrucialIngestionRate() {
        // Registers Firebase's init provider under the app's authority so FirebaseApp is
        // initialised before the dashboard touches Firebase.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "vigo.life.android.firebaseinitprovider")
        val app = RuntimeEnvironment.getApplication()
        // Must come before pending(), which calls WorkManager.getInstance on this application.
        StandInHost.startWorkManager(app)
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, Json.gson().fromJson(
            """{"id":"p-1","patientId":"PT1001","role":"PATIENT","firstName":"Asha","lastName":"Rao","gender":"FEMALE",
              "dob":"1974-03-02","weightWithUnits":{"value":"60","displayUnits":"kg"},
              "heightWithUnits":{"value":"160","displayUnits":"cm"},"healthRecords":[]}""", Customer::class.java))
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(app))
        Robolectric.buildActivity(DashBoardScreen::class.java).setup()
        // Lets everything the dashboard posted during setup run before the event is published.
        shadowOf(Looper.getMainLooper()).idle()

        RxBus.publish(UpdateIngestionConfigScheduler(UpdateIngestionConfigScheduler.SCHEDULE, "deviceConnected"))
        shadowOf(Looper.getMainLooper()).idle()
        // The crucial rate: a one-minute worker delay and batches of 100.
        assertEquals(IngestionConfigParams(1, 100), SharedPrefs.get(AppKeys.INGESTION_CONFIGURATION_DETAILS))

        // The DB worker runs once the stored delay has passed; run, it schedules its next run.
        fun pending() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.brinerio.workers.DbDataWorker").get()
            .firstOrNull { it.state == WorkInfo.State.ENQUEUED }?.id
        // Fails here if the event left no ENQUEUED run of the unique work.
        val first = pending()!!
        // At 59 s of the 60 s delay, the same work must still be waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(first, pending())
        // The extra second reaches exactly 60 s, the one-minute delay, so the worker becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val deadline = System.currentTimeMillis() + 10_000
        // The run and its rescheduling happen off the main thread. Polling continues while there
        // is no enqueued id or the old one is still there, for up to 10 s of real time.
        while (pending().let { it == null || it == first } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertNotEquals(first, pending())
    }
}
