package com.velvinex.life

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.env.Environment2
import com.brinerio.models.Patient
import com.brirotro.sdk.util4.CountryContentProvider
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.google.firebase.provider.FirebaseInitProvider
import com.peel.prefs.SharedPrefs
import java.nio.file.Path
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubservers.PatientServer
import stubservers.StubServers

/**
 * What the tests that run screens on VigoLifeMonitorApp share: the stand-in patient server on a free port
 * with the app's settings pointed at it, and the host pieces a device has that Robolectric does not give.
 */
object StandInHost {
    private val settings = listOf("vigo.host", "vigo.baseUrl", "vigo.connectivity.port", "robolectric.areWindowsMarkedVisible",
        "robolectric.createActivityContexts")

    /**
     * Before the Application is created: the settings point the app at the stand-in on a free port.
     * Robolectric marks windows hidden unless told otherwise; a hidden GIF never animates, so its end never comes.
     * It gives activities a context without a display unless told otherwise; a device's has one (Activity.getDisplay).
     */
    fun startServer(data: JsonObject = StubServers.loadData(Path.of(StubServers.DATA_FILE))): PatientServer {
        val server = PatientServer(data, StubServers.HOST, 0).apply { start() }
        val port = server.port()
        settings.zip(listOf(StubServers.HOST, "http://${StubServers.HOST}:$port/", "$port", "true", "true")).forEach { (k, v) -> System.setProperty(k, v) }
        return server
    }

    /**
     * For tests that run the app's code without its Application: starts the server and sets what the start
     * sets (the application in Statics, Firebase, the prefs store), with the server environment pointed at it.
     */
    fun startWithoutApp(server: PatientServer) {
        server.start()
        Statics.APP = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(Statics.APP).isEmpty()) FirebaseApp.initializeApp(Statics.APP)
        Statics.SERVER_ENV = Environment2(StubServers.HOST, 0, "http://${StubServers.HOST}:${server.port()}/", "", false)
        SharedPrefs.init(Statics.APP)
    }

    /** The session as a patient-ID login saves it (LoginActivityViewModel, LoginFragment.handleLoginResult). */
    fun signIn(server: PatientServer, patientId: String) {
        val body = OkHttpClient().newCall(Request.Builder().url("http://${StubServers.HOST}:${server.port()}/patient/auth/register")
            .post("""{"patientId":"$patientId"}""".toRequestBody("application/json".toMediaType())).build()).execute().use { it.body!!.string() }
        val patient = Json.gson().fromJson(body, Patient::class.java)
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, patient.customer)
        SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)
        SharedPrefs.put(AppKeys.CASE_NUMBER, patient.customer.patientId)
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(RuntimeEnvironment.getApplication()))
    }

    /** Stops the server and leaves no setting behind. */
    fun stopServer(server: PatientServer?) {
        server?.stop()
        settings.forEach { System.clearProperty(it) }
    }

    /**
     * Robolectric starts no manifest providers; on a device this one initialises Firebase at start, and
     * androidx.startup's starts the process lifecycle, which tells the app it is in the foreground once a screen shows:
     * here the process lifecycle is put in the foreground (the tests open screens).
     * Robolectric's default network has no internet capability; this machine is online.
     */
    fun prepareDevice() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "vigo.life.android.firebaseinitprovider")
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
    }
}

/** Base of the screen tests that run against the stand-in patient server: it runs for the whole test class. */
abstract class StandInServerTest {
    companion object {
        var server: PatientServer? = null

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInHost.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }
}
