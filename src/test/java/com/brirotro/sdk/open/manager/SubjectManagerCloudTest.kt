package com.brirotro.sdk.open.manager

import android.os.Looper
import com.brirotro.sdk.Callback
import com.brirotro.sdk.VitalClient
import com.brirotro.sdk.cloud.UploadRepository
import com.brirotro.sdk.model.cloud.CloudEvent
import com.brirotro.sdk.upload.SubjectUploader
import com.brirotro.sdk.upload2.ServerConfig
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubservers.CloudServer
import stubservers.StubServers

/** The SDK's subject calls (SubjectManager, through its cloud client) against the local SDK cloud at ServerConfig's setting. */
@RunWith(RobolectricTestRunner::class)
class SubjectManagerCloudTest {
    @Test
    fun aRegisteredSubjectsEventLandsInTheCloud() {
        // Port 0 lets the server pick a free port, read back through port().
        val cloud = CloudServer(StubServers.HOST, 0).apply { start() }
        try {
            // Set before init so the cloud client is built against the local server.
            System.setProperty(ServerConfig.PROPERTY_BASE_URL, "http://${StubServers.HOST}:${cloud.port()}/")
            VitalClient.getInstance().init(RuntimeEnvironment.getApplication(), VitalClient.Builder())
            // The SDK's cloud-event poll (main looper) reads its Room database, which does not open on every machine here.
            SubjectUploader.getInstance().cancelPending()
            // The caller names its app; the cloud client follows the environment it chose, as init sets it
            // (again here, should an earlier test have initialised the SDK before the setting).
            VitalClient.getInstance().setAppKey("key-1").setAppId("app-1")
            UploadRepository.getInstance().setEnvironment(VitalClient.getInstance().builder.environment)

            val results = LinkedBlockingQueue<Any>()
            val callback = object : Callback {
                override fun onComplete(data: MutableMap<String, Any>?) { results.add(data ?: emptyMap<String, Any>()) }
                override fun onError(code: Int, msg: String?) { results.add("$code $msg") }
            }
            // Up to 200 rounds of 50 ms (about 10 s), idling the main looper each round; null when
            // nothing arrives.
            fun result(): Any? {
                repeat(200) {
                    shadowOf(Looper.getMainLooper()).idle()
                    results.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS)?.let { return it }
                }
                return null
            }
            val manager = SubjectManager()
            manager.register("proj-1", "subject-1", callback)
            assertEquals("subject-1", (result() as Map<*, *>)["subjectId"])
            manager.eventUpload("proj-1", listOf(CloudEvent.userEvent("sensor-1", 1000, 2000, "Chest pain").setSubjectId("subject-1")), callback)
            // The count comes back as a parsed JSON number, a Double, so one event reads 1.0.
            assertEquals(1.0, (result() as Map<*, *>)["count"])
            assertEquals("Chest pain", cloud.events("proj-1", "userEvent")[0].asJsonObject["description"].asString)
        } finally {
            // Cleared even on failure, so later tests get the default base URL.
            System.clearProperty(ServerConfig.PROPERTY_BASE_URL)
            cloud.stop()
        }
    }
}
