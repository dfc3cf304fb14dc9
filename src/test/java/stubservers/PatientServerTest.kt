/*
 * Runs the app's real REST client against a local PatientServer on the port it reports after
 * start. The test points the base URL property at the server and registers a known patient to get
 * a token. It fetches the active case with that token, then checks the errors the case fetch gives
 * for a token never issued and for a newly registered patient without a case. The finally block
 * clears the property and stops the server whether or not an assertion fails.
 */
package stubservers

import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.env.Environment2
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.MobileNumber
import com.brinerio.models.RegisterUser
import com.brirotro.sdk.api.ApiServiceClient
import com.brirotro.sdk.api.CloudApi
import com.peel.prefs.SharedPrefs
import io.reactivex.subjects.ReplaySubject
import java.nio.file.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The local patient server, reached by the app's own REST client at the base URL of its settings. */
@RunWith(RobolectricTestRunner::class)
class PatientServerTest {
    @Test
    fun registerSavesTheTokenThatTheActiveCaseIsFetchedWith() {
        val server = PatientServer(StubServers.loadData(Path.of(StubServers.DATA_FILE)), StubServers.HOST, 0)
        server.start()
        try {
            // Set before Environment2.local() and CloudApi.create take the base URL, and cleared
            // in finally so it does not carry over to other tests in the same JVM.
            System.setProperty("vigo.baseUrl", "http://${StubServers.HOST}:${server.port()}/")
            Statics.SERVER_ENV = Environment2.local()
            SharedPrefs.init(RuntimeEnvironment.getApplication())
            // As the push service re-registers a stored patient: RegisterUser(patientId, fcmId).
            val patient = ApiServiceClient(CloudApi.create(Statics.SERVER_ENV.baseUrl))
                .registerUser(RegisterUser("PT1001", "fcm-1")).blockingFirst()
            assertTrue(patient.existing)
            // getActiveCase takes no token argument and uses the one saved in preferences;
            // activeCaseError below relies on the same route to swap tokens.
            SharedPrefs.put(AppKeys.TOKEN, patient.accessToken)

            val active = ReplaySubject.create<CaseInititaliseResponse>()
            CloudApi.getActiveCase(active)
            assertEquals("CN-0001", active.blockingFirst().caseNumber)
            // Besides emitting the case, the fetch also saves its case number to preferences.
            assertEquals("CN-0001", SharedPrefs.get(AppKeys.CASE_NUMBER))

            // Stores the given token, runs the case fetch, and returns the error message.
            // materialize wraps an error as a notification, so blockingFirst returns it instead of
            // throwing; the result is null if a case is emitted instead.
            fun activeCaseError(token: String): String? {
                SharedPrefs.put(AppKeys.TOKEN, token)
                val subject = ReplaySubject.create<CaseInititaliseResponse>()
                CloudApi.getActiveCase(subject)
                return subject.materialize().blockingFirst().error?.message
            }
            // A token the server never issued is answered as an expired session, which is distinct
            // from the no-case answer checked below.
            assertEquals("SESSION_EXPIRED", activeCaseError("not-issued"))
            // A patient registered by a new number has a token but no case yet.
            val fresh = ApiServiceClient(CloudApi.create(Statics.SERVER_ENV.baseUrl))
                .registerUser(RegisterUser("Ravi", "K", "ravi@example.com", MobileNumber("+91", "9000000099"))).blockingFirst()
            assertFalse(fresh.existing)
            assertEquals("NO_ACTIVE_CASE", activeCaseError(fresh.accessToken))
        } finally {
            System.clearProperty("vigo.baseUrl")
            server.stop()
        }
    }
}
