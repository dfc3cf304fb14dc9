package com.velvinex.life

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import com.brinerio.control.Statics
import com.brinerio.env.Environment2
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.gson.JsonObject
import com.peel.prefs.SharedPrefs
import java.nio.file.Path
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
    private val settings = listOf("vigo.host", "vigo.baseUrl", "vigo.connectivity.port", "robolectric.areWindowsMarkedVisible")

    /**
     * Before the Application is created: the settings point the app at the stand-in (on the start data or a
     * test's own) on a free port.
     * Robolectric marks windows hidden unless told otherwise; a hidden GIF never animates, so its end never comes.
     */
    fun startServer(data: JsonObject = StubServers.loadData(Path.of(StubServers.DATA_FILE))): PatientServer {
        val server = PatientServer(data, StubServers.HOST, 0).apply { start() }
        val port = server.port()
        settings.zip(listOf(StubServers.HOST, "http://${StubServers.HOST}:$port/", "$port", "true")).forEach { (k, v) -> System.setProperty(k, v) }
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

    /** Stops the server and leaves no setting behind. */
    fun stopServer(server: PatientServer?) {
        server?.stop()
        settings.forEach { System.clearProperty(it) }
    }

    /**
     * Robolectric starts no manifest providers; on a device this one initialises Firebase at start.
     * Robolectric's default network has no internet capability; this machine is online.
     */
    fun prepareDevice() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "vigo.life.android.firebaseinitprovider")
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
