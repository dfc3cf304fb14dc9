package com.velvinex.life.home.view

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.control.json.Json
import com.brinerio.events.UpdateIngestionConfigScheduler
import com.brinerio.models.Customer
import com.brinerio.models.IngestionConfigParams
import com.brinerio.workers.IngestionFrequency
import com.brirotro.sdk.util4.CountryContentProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.peel.prefs.SharedPrefs
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.home.DashBoardScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** E12: when the device manager asks for the ingestion schedule (lead on, device ready), the live ECG screen sets the crucial rate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class IngestionScheduleTest {
    @Test
    fun theDeviceManagersRequestSetsTheCrucialIngestionRate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "vigo.life.android.firebaseinitprovider")
        val app = RuntimeEnvironment.getApplication()
        // Its database does not open here: enqueued work is accepted and never runs.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, Json.gson().fromJson(
            """{"id":"p-1","patientId":"PT1001","role":"PATIENT","firstName":"Asha","lastName":"Rao","gender":"FEMALE",
              "dob":"1974-03-02","weightWithUnits":{"value":"60","displayUnits":"kg"},
              "heightWithUnits":{"value":"160","displayUnits":"cm"},"healthRecords":[]}""", Customer::class.java))
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(app))
        Robolectric.buildActivity(DashBoardScreen::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        RxBus.publish(UpdateIngestionConfigScheduler(UpdateIngestionConfigScheduler.SCHEDULE, "deviceConnected"))
        shadowOf(Looper.getMainLooper()).idle()
        val crucial = IngestionFrequency.CRUCIAL_FREQUENCY
        assertEquals(IngestionConfigParams(crucial.batchSize, crucial.windowFrequencyInMin),
            SharedPrefs.get(AppKeys.INGESTION_CONFIGURATION_DETAILS))
    }
}
