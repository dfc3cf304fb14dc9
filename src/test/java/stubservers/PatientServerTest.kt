package stubservers

import com.brinerio.env.Environment2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Path
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The local patient server, reached at the base URL of the app's settings (Environment2). */
class PatientServerTest {
    private lateinit var server: PatientServer
    private lateinit var baseUrl: String
    private val client = OkHttpClient()

    @Before
    fun start() {
        server = PatientServer(StubServers.loadData(Path.of(StubServers.DATA_FILE)), StubServers.HOST, 0)
        server.start()
        System.setProperty("vigo.baseUrl", "http://${StubServers.HOST}:${server.port()}/")
        baseUrl = Environment2.local().baseUrl
        System.clearProperty("vigo.baseUrl")
    }

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, token: String? = null, body: String? = null): Response {
        val request = Request.Builder().url(baseUrl + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        return client.newCall(request.build()).execute()
    }

    private fun json(response: Response): JsonObject = response.use { JsonParser.parseString(it.body!!.string()).asJsonObject }

    @Test
    fun registerGivesTheSavedTokenAndTheActiveCaseAnswersByIt() {
        val register = """{"patientId":"PT1001","fcmId":"fcm-1"}"""
        val first = json(call("POST", "patient/auth/register", body = register))
        val token = first["accessToken"].asString
        assertTrue(first["existing"].asBoolean)
        assertEquals(token, json(call("POST", "patient/auth/register", body = register))["accessToken"].asString)

        val active = call("GET", "patient/case", token)
        assertEquals(200, active.code)
        assertEquals("CN-0001", json(active)["caseNumber"].asString)
        assertEquals(401, call("GET", "patient/case", "unknown").use { it.code })
        assertEquals(400, call("POST", "patient/auth/register", body = """{"patientId":"NOPE"}""").use { it.code })

        val fresh = json(call("POST", "patient/auth/register",
            body = """{"mobile":{"countryCode":"+91","number":"9000000099"}}"""))
        assertEquals(false, fresh["existing"].asBoolean)
        assertEquals(204, call("GET", "patient/case", fresh["accessToken"].asString).use { it.code })
    }

    @Test
    fun deviceCallsMoveTheCaseThroughItsStages() {
        val token = json(call("POST", "patient/auth/register", body = """{"patientId":"PT1001"}"""))["accessToken"].asString
        val patch = """{"deviceId":"d-1","patchId":"VV330_1A2B3C"}"""
        assertTrue(json(call("GET", "patient/deviceInstance/validatePatch?patchId=VV330_1A2B3C", token))["isValid"].asBoolean)
        assertEquals("VALIDATED", json(call("POST", "patient/case/c-1/device", token, patch))["stage"].asString)
        assertEquals("PAIRED", json(call("POST", "patient/case/c-1/device/pair", token, patch))["stage"].asString)
        assertTrue(!json(call("GET", "patient/deviceInstance/validatePatch?patchId=VV330_1A2B3C", token))["isValid"].asBoolean)
        call("POST", "patient/case/c-1/device/liveStream", token,
            """{"deviceId":"d-1","liveStreamingStartTime":"2026-12-12T10:00:00Z","deviceAddress":"AA:BB"}""").close()
        call("POST", "patient/case/c-1/device/startmonitoring", token, """{"deviceId":"d-1"}""").close()
        assertEquals("MONITORING", json(call("GET", "patient/case", token))["stage"].asString)

        call("POST", "patient/case/c-1/stopmonitoring", token, """{"forceStop":false,"stoppedBy":"PATIENT"}""").close()
        assertEquals("DATASYNC", json(call("GET", "patient/case", token))["stage"].asString)
        val synced = json(call("POST", "patient/case/c-1/device/dataSyncCompletedVV", token,
            """{"patchId":"VV330_1A2B3C","isReplaceDevice":false}"""))
        assertEquals("DATASYNCCOMPLETED", synced["stage"].asString)
        assertEquals("COMPLETED", synced["devices"].asJsonArray[0].asJsonObject["stage"].asString)
    }
}
