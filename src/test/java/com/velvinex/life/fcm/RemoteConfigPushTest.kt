package com.velvinex.life.fcm

import android.os.Looper
import com.brinerio.control.Statics
import com.brinerio.utils.RemoteConfig
import com.google.firebase.messaging.RemoteMessage
import com.velvinex.life.StandInHost
import com.velvinex.life.VigoLifeMonitorApp
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A CONFIG_STATE push refreshes Remote Config, and the on-demand events switch follows its events_enabled value. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VigoLifeMonitorApp::class)
class RemoteConfigPushTest {

    /**
     * Idling the main looper runs the work the push handling posted there, so the switch is read
     * only after the refresh has been handled.
     */
    @Test
    fun aConfigPushSetsTheEventsSwitchFromRemoteConfig() {
        StandInHost.prepareDevice()
        // RemoteConfig keeps its first instance for the process; a test run earlier in this JVM may have made it
        // before Firebase was started, which a device never does.
        RemoteConfig::class.java.getDeclaredField("remoteConfig").apply { isAccessible = true }.set(null, null)
        // Start from true, so the check below passes only if handling the push wrote the switch
        // back to false.
        Statics.canSendOnDemandEvents = true
        val service = Robolectric.buildService(VigoFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("CONFIG_STATE" to "updated")).build())
        shadowOf(Looper.getMainLooper()).idle()
        // The app's defaults (res/xml/remote_config_defaults.xml) give events_enabled = false.
        assertFalse(Statics.canSendOnDemandEvents)
    }

    /** A push whose data object has no type is taken as an automatic push; with no title and message it shows nothing. */
    @Test
    fun aPushWithoutATypeIsTakenAsAnAutomaticPush() {
        StandInHost.prepareDevice()
        val service = Robolectric.buildService(VigoFirebaseMessagingService::class.java).create().get()
        // The data object has no type field at all.
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("data" to "{}")).build())
        // No assertion: the test passes as long as handling this push, and the work it posts,
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
