package com.velvinex.life

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.env.Environment2
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brinerio.models.Patient
import com.brirotro.sdk.api.CloudApi
import com.brirotro.sdk.util4.CountryContentProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.peel.prefs.SharedPrefs
import io.reactivex.subjects.ReplaySubject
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
    /**
     * Every property startServer sets; stopServer clears them all, so none carries over into a
     * later test class.
     */
    private val settings = listOf("vigo.host", "vigo.baseUrl", "vigo.connectivity.port", "robolectric.areWindowsMarkedVisible",
        "robolectric.createActivityContexts")

    /**
     * Before the Application is created: the settings point the app at the stand-in (on the start data or a
     * test's own) on a free port.
     * Robolectric marks windows hidden unless told otherwise; a hidden GIF never animates, so its end never comes.
     * It gives activities a context without a display unless told otherwise; a device's has one (Activity.getDisplay).
     */
    fun startServer(data: JsonObject = StubServers.loadData(Path.of(StubServers.DATA_FILE))): PatientServer {
        // Port 0 leaves the choice of a free port to the system; port() gives the one actually
        // taken.
        val server = PatientServer(data, StubServers.HOST, 0).apply { start() }
        val port = server.port()
        // Keys and values pair by position, so this list must follow the order of settings; with
        // port 54321, vigo.baseUrl ends in ":54321/" and vigo.connectivity.port is "54321".
        settings.zip(listOf(StubServers.HOST, "http://${StubServers.HOST}:$port/", "$port", "true", "true")).forEach { (k, v) -> System.setProperty(k, v) }
        return server
    }

    /**
     * For tests that run the app's code without its Application: starts the server and sets what the start
     * sets (the application in Statics, Firebase, the prefs store), with the server environment pointed at it.
     */
    fun startWithoutApp(server: PatientServer) {
        // Takes a server that has not been started, unlike startServer, which starts its own.
        server.start()
        // Set first, because the Firebase and prefs calls below take it.
        Statics.APP = RuntimeEnvironment.getApplication()
        // Initialising again when a default app already exists would throw.
        if (FirebaseApp.getApps(Statics.APP).isEmpty()) FirebaseApp.initializeApp(Statics.APP)
        Statics.SERVER_ENV = Environment2(StubServers.HOST, 0, "http://${StubServers.HOST}:${server.port()}/", "", false)
        SharedPrefs.init(Statics.APP)
    }

    /** A request to the stand-in patient server as its REST clients make it, with [token] as `Authorization` when given. */
    fun call(server: PatientServer, method: String, path: String, body: String? = null, token: String? = null): String {
        // The path goes without a leading slash; the base already ends in one.
        val request = Request.Builder().url("http://${StubServers.HOST}:${server.port()}/$path")
            .method(method, body?.toRequestBody("application/json".toMediaType()))
        // The token is sent as the bare header value, with no scheme in front of it.
        if (token != null) request.header("Authorization", token)
        // A blocking call; the response is closed once its body is read, and a missing body
        // throws.
        return OkHttpClient().newCall(request.build()).execute().use { it.body!!.string() }
    }

    /** The app fetches the active case and its devices into its store, as it does (CloudApi). */
    fun fetchCaseAndDevices() {
        // A ReplaySubject keeps a value sent before blockingFirst subscribes, so an early answer
        // is not lost.
        val case = ReplaySubject.create<CaseInititaliseResponse>()
        CloudApi.getActiveCase(case)
        // Waits for the case before fetching its devices.
        case.blockingFirst()
        val devices = ReplaySubject.create<List<Device>>()
        CloudApi.getCaseDevices(devices)
        devices.blockingFirst()
    }

    /**
     * The signed-in patient PT1001 (its token saved as the app saves it) and its case c-1 brought to MONITORING
     * with patch VV330_1A2B3C (device d-1) on the stand-in, then fetched by the app. Returns the access token.
     */
    fun startMonitoringCase(server: PatientServer): String {
        val token = JsonParser.parseString(call(server, "POST", "patient/auth/register", """{"patientId":"PT1001"}"""))
            .asJsonObject["accessToken"].asString
        SharedPrefs.put(AppKeys.TOKEN, token)
        val patch = """{"deviceId":"d-1","patchId":"VV330_1A2B3C"}"""
        // The device d-1 is added to case c-1, paired, streamed and then put into monitoring, in
        // that order and with the same deviceId.
        call(server, "POST", "patient/case/c-1/device", patch, token)
        call(server, "POST", "patient/case/c-1/device/pair", patch, token)
        call(server, "POST", "patient/case/c-1/device/liveStream",
            """{"deviceId":"d-1","liveStreamingStartTime":"2026-12-12T10:00:00Z","deviceAddress":"AA:BB"}""", token)
        call(server, "POST", "patient/case/c-1/device/startmonitoring", """{"deviceId":"d-1"}""", token)
        // Fetched after the server-side steps, so the app's store holds the case as MONITORING.
        fetchCaseAndDevices()
        return token
    }

    /**
     * The real WorkManager, a new one for the test (the one made for an earlier test keeps that test's
     * Application), timed by Robolectric's clock: work runs when the main looper is idled past its delay.
     */
    fun startWorkManager(context: Context) {
        // setDelegate replaces the instance that WorkManager.getInstance returns for the rest of
        // the process.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().setClock { SystemClock.elapsedRealtime() }.build()))
    }

    /** The session as a patient-ID login saves it (LoginActivityViewModel, LoginFragment.handleLoginResult). */
    fun signIn(server: PatientServer, patientId: String) {
        // The server's own register reply is saved, so the stored customer matches the one the
        // server knows.
        val body = call(server, "POST", "patient/auth/register", """{"patientId":"$patientId"}""")
        val patient = Json.gson().fromJson(body, Patient::class.java)
        SharedPrefs.put(AppKeys.CUSTOMER_INFO, patient.customer)
        SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)
        SharedPrefs.put(AppKeys.CASE_NUMBER, patient.customer.patientId)
        SharedPrefs.put(AppKeys.APP_VERSION, CountryContentProvider.getAppVersionName(RuntimeEnvironment.getApplication()))
    }

    /** Stops the server and leaves no setting behind. */
    fun stopServer(server: PatientServer?) {
        // Null-safe, so clearing the settings still runs when startServer failed.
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
        // Only the active network's capabilities are replaced, so checks made on it see internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
    }
}

/** Base of the screen tests that run against the stand-in patient server: it runs for the whole test class. */
abstract class StandInServerTest {
    companion object {
        /**
         * Shared by every test in the class; it stays null until startServer has run.
         */
        var server: PatientServer? = null

        @BeforeClass @JvmStatic
        fun startServer() {
            // Runs before any test builds the Application, so the settings are in place when it
            // reads them.
            server = StandInHost.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }
}
