package stubservers

import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brinerio.env.Environment2
import com.brinerio.grpc.IngestionClient
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Device
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.database.EcgVitalDataDao
import com.brirotro.sdk.model.DeviceModel
import com.brirotro.sdk.model.SampleData
import com.google.gson.JsonParser
import com.peel.prefs.SharedPrefs
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The local ingestion server, reached by the app's own gRPC client at the host and port of its
 * settings: packets go out one request per patch, are held by the server, and are deleted from the local store once
 * the answer names them.
 */
@RunWith(RobolectricTestRunner::class)
class IngestionServerTest {
    @Test
    fun eachPatchsPacketsAreSentHeldAndThenDeletedLocally() {
        // Port 0 picks a free port, which port() reads once the server has started.
        val server = IngestionServer(StubServers.HOST, 0)
        server.start()
        val client = IngestionClient()
        try {
            // The property is set before the local environment is chosen and the client connects.
            // It is cleared in finally so other tests use their own port.
            System.setProperty("vigo.grpc.port", server.port().toString())
            Statics.SERVER_ENV = Environment2.local()
            val app = RuntimeEnvironment.getApplication()
            Statics.APP = app
            SharedPrefs.init(app)
            // The active case's number is what the server holds as each request's name.
            SharedPrefs.put(AppKeys.ACTIVE_CASE,
                Json.gson().fromJson("""{"caseNumber":"CN-0001","stage":"MONITORING"}""", CaseInititaliseResponse::class.java))
            SharedPrefs.put(AppKeys.DEVICES_LIST, arrayListOf(
                Json.gson().fromJson("""{"id":"d-1","name":"VV330","stage":"MONITORING"}""", Device::class.java)))
            // The local store only records what the client deletes (no test opens the Room databases, see README).
            val deleted = ArrayList<Long>()
            // Every method of the proxy returns null, so a DAO method with a primitive return type
            // would fail here. Only the times passed to deleteBatchByTime are recorded.
            DaoProvider.updateEcgDataDao(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EcgVitalDataDao::class.java)) { _, method, args ->
                if (method.name == "deleteBatchByTime") (args[0] as List<*>).forEach { deleted.add(it as Long) }
                null
            } as EcgVitalDataDao)
            fun sample(patch: String, time: Long) = SampleData().apply {
                deviceID = "AA:BB"; deviceSN = patch; deviceName = patch; deviceModel = DeviceModel.VV330; this.time = time
                // "time" as the device manager stores it: the decimal string of its long value.
                extras = hashMapOf<String, Any>("time" to time.toString(), "receiveTime" to time + 100, "HR" to 72, "RR" to 830, "leadOn" to true)
            }

            client.connect()
            // Two patches 250 ms apart must give two requests, one per patch.
            client.sendData(arrayListOf(sample("VV330_1A2B3C", 1765533600000L), sample("VV330_4D5E6F", 1765533600250L)))

            // One request per patch, each held by the server as sent; the answer's times are deleted locally.
            val held = server.received().sortedBy { it.version }
            assertEquals(listOf("VV330_1A2B3C", "VV330_4D5E6F"), held.map { it.version })
            assertEquals(listOf("CN-0001"), held.map { it.name }.distinct())
            assertEquals("1765533600250", JsonParser.parseString(held[1].dataList.single()).asJsonObject["time"].asString)
            assertEquals(setOf(1765533600000L, 1765533600250L), deleted.toSet())
        } finally {
            // The property is cleared first, so it is gone even if disconnecting or stopping the
            // server throws.
            System.clearProperty("vigo.grpc.port")
            client.disconnect()
            server.stop()
        }
    }
}
