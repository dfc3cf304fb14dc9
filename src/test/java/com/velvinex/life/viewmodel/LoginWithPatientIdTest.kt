/*
 * Checks the login view model's patient-ID registration over the real network stack against a
 * local patient server. setUp starts the server without the app and builds the HTTP client,
 * Retrofit, patient API, repository, use cases and view model by hand from NetworkModule. Each
 * test then registers one patient ID and checks both the result and what was saved to preferences.
 */
package com.velvinex.life.viewmodel

import android.os.Looper
import com.brinerio.control.AppKeys
import com.brinerio.models.MobileDeviceInfo
import com.brinerio.models.RegisterUser
import com.brinerio.usecase.patient.PatientDeleteUseCase
import com.brinerio.usecase.patient.PatientUseCase
import com.brirotro.sdk.repository2.PatientRepositoryImpl
import com.brirotro.sdk.result.ApiResult
import com.peel.prefs.SharedPrefs
import com.velvinex.life.StandInHost
import com.velvinex.life.common.di.NetworkModule
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubservers.PatientServer
import stubservers.StubServers

/** The login screen's patient-ID sign-in (LoginActivityViewModel.registerUser) against the local patient server. */
@RunWith(RobolectricTestRunner::class)
class LoginWithPatientIdTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server loaded
     * fresh from the data file and stopped in stop.
     */
    private val server = PatientServer(StubServers.loadData(Path.of(StubServers.DATA_FILE)), StubServers.HOST, 0)
    private lateinit var viewModel: LoginActivityViewModel

    @Before
    fun setUp() {
        StandInHost.startWithoutApp(server)
        val network = NetworkModule()
        // One repository instance backs both use cases, and it is built on the client chain the
        // module provides, so requests reach the server started just above.
        val patients = PatientRepositoryImpl(network.providePatientApi(network.provideRetrofit(network.provideOkHttpClient())))
        viewModel = LoginActivityViewModel(PatientUseCase(patients), PatientDeleteUseCase(patients))
    }

    @After
    fun stop() = server.stop()

    /**
     * Fires registerUser and polls registerResult's current value, idling the main looper each
     * pass, until it holds something other than Loading. It returns null after 10 s of real time,
     * which the tests' assertEquals then reports as a mismatch rather than a hang.
     */
    private fun register(patientId: String): ApiResult<Boolean>? {
        viewModel.registerUser(RegisterUser("", patientId, "fcm-1", MobileDeviceInfo("a1", "android", "maker", "model", "1.0")))
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.registerResult.value?.takeIf { it != ApiResult.Loading }?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun aKnownPatientIdKeepsTheSessionForTheDashboard() {
        assertEquals(ApiResult.Success(true), register("PT1001"))
        assertEquals("PT1001", SharedPrefs.get(AppKeys.CUSTOMER_INFO).patientId)
        assertNotNull(SharedPrefs.get(AppKeys.TOKEN))
    }

    @Test
    fun anUnknownPatientIdIsRefusedAndNothingIsSaved() {
        // An unknown ID yields a Failure whose value is the code "400", and no token may be left
        // in preferences.
        assertEquals(ApiResult.Failure("400"), register("PT9999"))
        assertNull(SharedPrefs.get(AppKeys.TOKEN))
    }
}
