package com.brirotro.sdk

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.brirotro.sdk.upload.SubjectUploader
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests that call the SDK over Bluetooth share: a phone with BLE on and granted, and a fresh VitalClient. */
object SdkBleHost {
    /**
     * Grants and switches on what a phone gives the SDK, then starts VitalClient with [builder]. The SDK's
     * singletons outlive a test while Robolectric's receivers do not: a test that starts VitalClient stops it ([stop]).
     */
    fun start(builder: VitalClient.Builder = VitalClient.Builder()) {
        // The grants come first, so VitalClient finds BLE on and permitted when it starts.
        bluetoothOn()
        VitalClient.getInstance().init(RuntimeEnvironment.getApplication(), builder)
        // The SDK's cloud-event poll (main looper) reads its Room database, which Robolectric's
        // native runtime pinned here does not open on every machine; nothing here uploads.
        SubjectUploader.getInstance().cancelPending()
    }

    /** The phone as the SDK wants it: BLE on and granted, location on. */
    fun bluetoothOn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // BLE is reported as a system feature of the phone.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Location is switched on as well as granted, through the GPS provider.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The adapter itself is enabled too, beyond granting permission to use it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /**
     * This pairs with start; the tests call it in teardown.
     */
    fun stop() = VitalClient.getInstance().destroy()

    /** Runs the main looper until [probe] gives a value. */
    fun <T> await(what: String, seconds: Int = 20, probe: () -> T?): T {
        // The same timing as the device-manager test: 400 rounds of about 50 ms each by default.
        repeat(seconds * 20) {
            probe()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        throw AssertionError("no $what")
    }
}
