/*
 * Hosts the patch pairing screen. It shows ScanDeviceFragment, reacts to the fragment's pairing
 * callbacks, and starts or stops the sensor service on StartStopListener callbacks. While the
 * activity is resumed, it listens for BluetoothState events on RxBus, and a disabled state
 * launches the system enable-Bluetooth dialog. If the user declines that dialog, the activity
 * stops prompting for as long as this instance lives.
 */
package com.velvinex.life.onboarding.view

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.RxBus
import com.brinerio.models.BluetoothState
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.listener.StartStopListener
import io.reactivex.disposables.Disposable
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import vigo.life.android.R

@AndroidEntryPoint
class ConnectPatchActivity : Hilt_ConnectPatchActivity(), ScanDeviceFragment.PatchPairingScreenListener, StartStopListener {
    private val logTag: String = ConnectPatchActivity::class.java.simpleName
    /**
     * Compared in onActivityResult, and results with any other request code are ignored there.
     */
    private val locationRequestCode = 100
    /**
     * Set in onResume and disposed in onPause, so Bluetooth events are handled only while the
     * activity is in the foreground.
     */
    private var rxSubscription: Disposable? = null
    /**
     * Once set to true, nothing here resets it, so askForBluetoothEnable returns early for the
     * rest of this instance.
     */
    private var bluetoothEnableDenied = false
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private val enableBluetoothLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Timber.v("Enable bluetooth successful")
                EventsUtils.sendInsightEvent("BluetoothTurnedOn")
            } else {
                bluetoothEnableDenied = true
                EventsUtils.sendInsightEvent("BluetoothTurnOnDenied")
                Toast.makeText(
                    this,
                    getString(R.string.please_enable_bt_manual),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    /**
     * Stays null until onCreate, and also when the device has no Bluetooth adapter, in which case
     * no prompt is shown.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    private fun askForBluetoothEnable() {
        Timber.v("askForBluetoothEnable method")
        AppLogUtilities.logI("$logTag askForBluetoothEnable method")
        // The prompt is skipped when permissions are missing or the user has already declined it
        // once.
        if (!hasBluetoothAndLocationPermissions() || bluetoothEnableDenied) return
        bluetoothAdapter?.let { if (!it.isEnabled) {
            runOnUiThread(Runnable { sendBluetoothPopupEvent() })
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(enableBtIntent)
        } }

    }
    /**
     * No addToBackStack call is made, so this replacement does not add an entry to the back stack.
     */
    private fun replaceFragment(fragment: Fragment)     {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frame_container, fragment)
            commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == locationRequestCode) {
            when (resultCode) {
                RESULT_OK -> {
                    AppLogUtilities.logI("$logTag location enabled")
                    Timber.d("ConnectPatchActivity location enabled ")
                }
                RESULT_CANCELED -> {
                    AppLogUtilities.logI("$logTag location not enabled")
                    Timber.d("ConnectPatchActivity location not enabled ")
                    Toast.makeText(
                        this,
                        "Please turn on location and tap on rescan button",
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {}
            }
        }
    }

    override fun onBackPressed() {
        // With a single back stack entry, the activity is finished instead of popping the entry
        // and leaving an empty container.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_patch)
        AppLogUtilities.logI("$logTag Open connect patch screen ")
        // The sensor service is stopped before scanning starts. onStarted and onStopped can switch
        // it back on and off later.
        stopSensorService()
        replaceFragment(ScanDeviceFragment())
        val bluetoothManager = getSystemService(BluetoothManager::class.java)
        bluetoothAdapter = bluetoothManager.adapter
    }

    override fun onPause() {
        super.onPause()
        rxSubscription?.dispose()
    }

    override fun onResume() {
        super.onResume()
        rxSubscription = RxBus.listen(BluetoothState::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (!it.enabled) {
                askForBluetoothEnable()
            }
        }
    }

    /**
     * Callback from StartStopListener.
     */
    override fun onStarted() {
        startSensorService()
    }

    override fun onStopped() {
        stopSensorService()
    }

    companion object {
        /**
         * Kept in the companion because it needs no activity state.
         */
        private fun sendBluetoothPopupEvent() {
            EventsUtils.sendInsightEvent("BluetoothPopupEnabled")
        }
    }

    override fun onPairingConfirmed() {
        EventsUtils.sendInsightEvent("LoadingDashboardScreen")
        // The paired case is fetched again, then the dashboard opens on a cleared task so back
        // from the dashboard does not return to onboarding.
        observeHomeScreenModel()
    }

    /**
     * Routed through onBackPressed, so the same back stack rule decides whether to finish.
     */
    override fun onScreenClosed() {
        onBackPressed()
    }
}
