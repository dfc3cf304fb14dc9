/*
 * Checks that a patient whose only case from the start data is closed sees the home tab's
 * validation message set to the ECG-recording-completed string. The companion object owns one stub
 * server for the whole class, started with edited data before any test and stopped after all of
 * them. The test reads that server's port. It registers PT1001 over HTTP and stores the returned
 * session in SharedPrefs, then opens the dashboard.
 */
package com.velvinex.life.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brinerio.control.AppKeys
import com.brinerio.control.json.Json
import com.brinerio.models.Patient
import com.brirotro.sdk.util4.CountryContentProvider
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.VigoLifeMonitorApp
import com.velvinex.life.ViewIds
import java.nio.file.Path
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubservers.PatientServer
import stubservers.StubServers
import vigo.life.android.R

/** The home tab's report banner: a patient whose last case is closed sees it from that case's reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class ReportBannerTest {
    companion object {
        var server: PatientServer? = null

        /** Data of our own: the start data's case (which has a report), closed. */
        @BeforeClass @JvmStatic
        fun startServer() {
            val data = StubServers.loadData(Path.of(StubServers.DATA_FILE))
            // The edit must happen before startServer(data) so the server starts from the closed
            // case; an empty cases array would throw here.
            data.getAsJsonArray("cases")[0].asJsonObject.addProperty("isActive", false)
            server = StandInHost.startServer(data)
        }

        @AfterClass @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }

    @Test
    fun theHomeTabShowsTheBannerOfTheLastCasesReport() {
        StandInHost.prepareDevice()
        val body = OkHttpClient().newCall(Request.Builder().url("http://${StubServers.HOST}:${server!!.port()}/patient/auth/register")
            .post("""{"patientId":"PT1001"}""".toRequestBody("application/json".toMediaType())).build()).execute().use { it.body!!.string() }
        val patient = Json.gson().fromJson(body, Patient::class.java)
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, patient.customer)
        SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)
        // Stored as the running build's version name, so the stored and current versions match
        // when the dashboard opens.
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(RuntimeEnvironment.getApplication()))

        val screen = Robolectric.buildActivity(DashBoardScreen::class.java).setup().get()
        val message = screen.findViewById<TextView>(ViewIds.Ids.validationMessage)
        // Real wall-clock budget: with about 20 ms of sleep per pass, this is roughly up to a
        // thousand idle passes.
        val deadline = System.currentTimeMillis() + 20_000
        while (message.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            // The case list and the case's reports come from their own threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Runs even if the loop timed out, so a banner that never appears fails here on its text.
        assertEquals(screen.getString(R.string.ecg_recording_completed), message.text.toString())
    }
}
