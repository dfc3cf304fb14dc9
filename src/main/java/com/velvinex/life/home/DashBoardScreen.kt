/*
 * Runs the signed-in dashboard, a bottom-navigation activity that also drives in-app updates,
 * permission and settings prompts, the start of the sensor service, and a re-registration of the
 * patient when the app version changes. onCreate registers the Play install-state listener, checks
 * for an update, may ask for the notification permission and wires the nav controller. onResume
 * restarts the service check and subscribes to two RxBus streams, which onPause disposes. A
 * disabled-Bluetooth event starts a chain of steps: location permission, then location providers,
 * then Bluetooth enable. Each step continues in onRequestPermissionsResult or onActivityResult,
 * matched by its request code.
 */
package com.velvinex.life.home

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.google.firebase.messaging.FirebaseMessaging
import com.happyfresh.showcase.GuideView
import com.peel.prefs.SharedPrefs
import com.velvinex.life.MandatoryDetailsPopup
import com.velvinex.life.login.view.LoginScreen
import com.velvinex.life.home.view.EcgRenderingScreen
import com.velvinex.life.onboarding.view.ConnectPatchActivity
import com.velvinex.life.viewmodel.HomeScreenViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.events.ShowCaseEvent
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.BluetoothState
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.GuestDetails
import com.brinerio.models.MobileDeviceInfo
import com.brinerio.models.RegisterUser
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.AppPreferences
import io.reactivex.disposables.Disposable
import com.brirotro.sdk.databinding.ActivityDashBoardBinding
import com.brirotro.sdk.dialog.AppUpdateDialog
import com.brirotro.sdk.dialog.BatteryOptimisationDialog
import com.brirotro.sdk.showcase.ShowcaseDismissType
import com.brirotro.sdk.showcase.ShowcaseGravity
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.util4.CountryContentProvider
import zenmenia.devicestats.library.base.BasicDeviceStats
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import vigo.life.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.time.Duration.Companion.seconds

/**
 * Implements EcgScreenListener so that EcgRenderingScreen can trigger the profile check through
 * onProfileCheckRequired.
 */
@AndroidEntryPoint
class DashBoardScreen : Hilt_DashBoardScreen(), EcgRenderingScreen.EcgScreenListener {
    /**
     * Counts DOWNLOADING callbacks in installStateListener. Only the first one (count becomes 1)
     * pads the layout and shows the snackbar. Later ones make it 2, 3 and so on, and return early.
     * Nothing in this class resets it, so the downloading notice appears once per activity
     * instance.
     */
    private var downloadNotifyCount = 0


    /**
     * Receives the results of the legacy startActivityForResult and startResolutionForResult
     * calls. Code 1001 comes from connectBluetooth, 1003 from the location resolution in
     * requestDeviceLocationSettings, and 123 from the Play update flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.i("${TAG} onActivityResult $resultCode $requestCode $data")
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            AppLogUtilities.logI("${TAG} onActivityResult Bluetooth enabled successfully")
            Toast.makeText(
                this,
                getString(R.string.bluetooth_enabled_successfully),
                Toast.LENGTH_SHORT
            ).show()
            // Once Bluetooth is on, the login-extras check runs again. A user who arrived from the
            // login screen may then see the mandatory-details popup.
            handleLoginExtras()
        }
        if (requestCode == REQUEST_CODE_RESOLVE_LOCATION && resultCode == Activity.RESULT_OK) {
            AppLogUtilities.logI("${TAG} onActivityResult location enabled")
            // Location settings were resolved, so the chain moves on to the Bluetooth step. A
            // cancelled resolution ends the chain here.
            connectBluetooth()
        }
        // For the update flow the result is only logged. Any code other than RESULT_OK counts as a
        // failed update.
        if (requestCode == REQUEST_CODE_APP_UPDATE) {
            Timber.v("requestCode is $requestCode resultCode is $resultCode and data is $data")
            if (resultCode != RESULT_OK) {
                Timber.v("Something went wrong updating....")
                AppLogUtilities.logI("$TAG Something went wrong updating....")
            } else
                Timber.v("Updating.....")
        }
    }


    /**
     * The request codes pair each prompt with its handler. Code 1002 returns through
     * onRequestPermissionsResult; codes 1001, 1003 and 123 return through onActivityResult. The
     * storage request in onCreate uses the literal 1000, which neither handler checks.
     */
    companion object {
        const val REQUEST_CODE_LOCATION_PERMISSION = 1002
        const val REQUEST_CODE_ENABLE_BLUETOOTH = 1001
        const val REQUEST_CODE_RESOLVE_LOCATION = 1003
        const val REQUEST_CODE_APP_UPDATE = 123
        /**
         * Lives in the companion object, so this one slot is shared by every instance of the
         * activity. Each onResume overwrites it with a new BluetoothState subscription, and
         * onPause disposes whatever it holds.
         */
        var stateSubscription: Disposable? = null
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The callback always restarts the sensor service (stop, then
     * start) before it looks at the result.
     */
    private var bluetoothEnableLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            stopSensorService()
            startSensorService()
            if (result.resultCode == Activity.RESULT_OK) {
                EventsUtils.sendInsightEvent("BluetoothTurnedOn")
                Timber.v("Enable bluetooth successful")
                AppLogUtilities.logD("$TAG Enable bluetooth successful")
            } else {
                // A refusal is remembered so that askForBluetoothEnable can stop asking once
                // permissions are also missing.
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
     * Receives the user's answer from the system battery-optimisation exemption screen that
     * requestIgnoreBatteryOptimisation opens.
     */
    private var batteryOptimisationLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the exemption is not taken on trust. PowerManager is read again
                // after one second on the main thread. If the app is still optimised, the user
                // gets the same manual-settings toast as for a non-OK result.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(1000)
                    val power = getSystemService(POWER_SERVICE) as PowerManager
                    if (power.isIgnoringBatteryOptimizations(packageName)) {
                        Timber.v("os-Battery optimisation ignore success")
                        AppLogUtilities.logD("$TAG os-Battery optimisation ignore success")
                    } else {
                        Timber.v("os-Battery optimisation ignore fail")
                        Toast.makeText(
                            this@DashBoardScreen,
                            getString(R.string.please_ignore_battery_manual),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else {
                Timber.v("os-Battery optimisation ignore fail")
                Toast.makeText(
                    this,
                    getString(R.string.please_ignore_battery_manual),
                    Toast.LENGTH_LONG
                ).show()
                AppLogUtilities.logD("$TAG os-Battery optimisation ignore fail")
            }
        }

    /**
     * Also registered as a field initializer. A denial only shows a toast. Nothing retries, and
     * onCreate does not ask again once the system reports that a rationale should be shown.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                Timber.v("$TAG Notification Permission granted")
                AppLogUtilities.logD("$TAG Notification Permission granted")
                // The device service's notification can be shown now.
                checkCurrentStageAndStartService()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.please_enable_notifications_from_settings),
                    Toast.LENGTH_LONG
                ).show()
                Timber.v("$TAG Notification Permission denied")
                AppLogUtilities.logD("$TAG Notification Permission denied")
            }
        }

    /**
     * Asks Play services whether the device settings satisfy a high-accuracy request (1000 ms
     * interval, 5000 ms minimum interval). Success is only logged and does not continue the chain.
     * A resolvable failure opens the system dialog, whose answer comes back under
     * REQUEST_CODE_RESOLVE_LOCATION. Failures that are not a ResolvableApiException are ignored.
     */
    fun requestDeviceLocationSettings() {
        Timber.i("$TAG requestDeviceLocationSettings called ")
        AppLogUtilities.logI("$TAG requestDeviceLocationSettings called ")
        val locationPriority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val interval = 1000L

        val locationRequest: LocationRequest = LocationRequest.Builder(
            locationPriority,
            interval
        ).setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(5000).build()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            AppLogUtilities.logI("$TAG requestDeviceLocationSettings location enabled ")
            Timber.d("$TAG requestDeviceLocationSettings location enabled")
        }
        task.addOnFailureListener {
            if (it is ResolvableApiException) {
                try {
                    // Throws SendIntentException if the resolution intent cannot be sent. That
                    // case is caught and logged, and location stays off.
                    it.startResolutionForResult(
                        this,
                        REQUEST_CODE_RESOLVE_LOCATION
                    )
                    AppLogUtilities.logI("$TAG requestDeviceLocationSettings location not enabled")
                    Timber.d("$TAG requestDeviceLocationSettings location not enabled")
                } catch (sendEx: IntentSender.SendIntentException) {
                    AppLogUtilities.logI("$TAG requestDeviceLocationSettings SendIntentException ${sendEx.printStackTrace()} ")
                    Timber.d("$TAG requestDeviceLocationSettings SendIntentException ${sendEx.printStackTrace()}")
                }
            }
        }
    }
    /**
     * Handles the result posted under "mandatoryClinicalDetailsPopup" once. It opens
     * ConnectPatchActivity and then clears itself, so later results under that key do nothing
     * until checkCustomerDetails registers it again. Because it is tied to this activity, a result
     * is delivered only while the activity is at least STARTED.
     */
    private fun registerClinicalDetailsResultListener() {
        supportFragmentManager.setFragmentResultListener("mandatoryClinicalDetailsPopup", this) { _, _ ->
            startActivity(Intent(this, ConnectPatchActivity::class.java))
            supportFragmentManager.clearFragmentResultListener("mandatoryClinicalDetailsPopup")
        }
    }

    /**
     * Set in onCreate from the nav host fragment. The showcase button in onResume navigates with
     * it.
     */
    lateinit var navController: NavController
    /**
     * Null on devices without Bluetooth. onCreate first takes it from BluetoothManager, and
     * connectBluetooth later replaces it with the default adapter.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothEnableDenied = false

    /**
     * Selects the Play update type passed to isUpdateTypeAllowed and startUpdateFlowForResult. It
     * starts as FLEXIBLE and this class never reassigns it.
     */
    private var updateType = FLEXIBLE
    private var showCaseSubscription: Disposable? = null

    private lateinit var binding: ActivityDashBoardBinding

    private val TAG = DashBoardScreen::class.java.simpleName
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * lateinit: only showSnackbar assigns it. Code that can run before any snackbar was shown must
     * check isInitialized first.
     */
    private lateinit var snackBar: Snackbar

    /**
     * Reacts to install states reported by the AppUpdateManager. During DOWNLOADING and INSTALLING
     * the container gets bottom padding equal to the nav bar's height. CANCELED, DOWNLOADED,
     * FAILED and INSTALLED set the padding back to zero.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            // The increment happens before the comparison. The first DOWNLOADING event makes the
            // count 1 and continues. Each later event makes it 2 or more and returns, so repeated
            // progress callbacks do not build new snackbars.
            if (++downloadNotifyCount > 1) return@InstallStateUpdatedListener
            val clParameter = findViewById<ConstraintLayout>(R.id.container)
            clParameter.setPadding(
                0, 0, 0, findViewById<BottomNavigationView>(
                    R.id.nav_view
                ).height
            )
            val snackbarMsg = getString(R.string.app_downloding)
            showSnackbar(snackbarMsg)
            EventsUtils.sendInsightEvent("AppUpdateDownloading")
        }
        if (state.installStatus() == InstallStatus.CANCELED) {
            val snackbarMsg = getString(R.string.app_update_canceled)
            showSnackbar(snackbarMsg)
            Toast.makeText(
                applicationContext,
                getString(R.string.app_update_failed),
                Toast.LENGTH_LONG
            ).show()
            val clParameter = findViewById<ConstraintLayout>(R.id.container)
            clParameter.setPadding(0, 0, 0, 0)
            AppLogUtilities.logI("$TAG App update canceled")
            EventsUtils.sendInsightEvent("AppUpdateCanceled")
            // showSnackbar has just assigned snackBar, so it is initialised here. The dismiss acts
            // on the bar created a few statements above.
            snackBar.dismiss()
        }
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            val snackbarMsg = getString(R.string.app_downloaded)
            showSnackbar(snackbarMsg)
            val clParameter = findViewById<ConstraintLayout>(R.id.container)
            clParameter.setPadding(0, 0, 0, 0)
            snackBar.dismiss()
            // completeUpdate is delayed two seconds inside lifecycleScope, so it is cancelled if
            // the activity is destroyed first. completeUpdate installs the downloaded flexible
            // update and restarts the app.
            lifecycleScope.launch {
                delay(2.seconds)
                appUpdateManager.completeUpdate()
            }
            EventsUtils.sendInsightEvent("AppUpdateDownloaded")
            AppLogUtilities.logI("$TAG App update downloaded")
        }
        if (state.installStatus() == InstallStatus.FAILED) {
            val clParameter = findViewById<ConstraintLayout>(R.id.container)
            clParameter.setPadding(0, 0, 0, 0)
            // FAILED can arrive before any snackbar was shown, hence the isInitialized guard
            // before dismiss.
            if (::snackBar.isInitialized) snackBar.dismiss()
            EventsUtils.sendInsightEvent("AppUpdateFailed")
            AppLogUtilities.logE("$TAG App fail to update")
        }
        if (state.installStatus() == InstallStatus.INSTALLING) {
            val clParameter = findViewById<ConstraintLayout>(R.id.container)
            clParameter.setPadding(
                0, 0, 0, findViewById<BottomNavigationView>(
                    R.id.nav_view
                ).height
            )
            val snackbarMsg = getString(R.string.app_installing)
            showSnackbar(snackbarMsg)
            EventsUtils.sendInsightEvent("AppUpdateInstalling")
            AppLogUtilities.logI("$TAG App installing")
        }
        if (state.installStatus() == InstallStatus.INSTALLED) {
            val snackbarMsg = getString(R.string.app_installed)
            showSnackbar(snackbarMsg)
            EventsUtils.sendInsightEvent("AppUpdateInstalled")
            AppLogUtilities.logI("$TAG App update successfully installed")
            val clParameter = findViewById<ConstraintLayout>(R.id.container)
            clParameter.setPadding(0, 0, 0, 0)
            snackBar.dismiss()
            // Same two-second delay before completeUpdate as in the DOWNLOADED branch, and also
            // bound to the activity's lifecycle.
            lifecycleScope.launch {
                delay(2.seconds)
                appUpdateManager.completeUpdate()
            }
        }
    }

    /**
     * Created lazily by viewModels(). The data binding, the patient registration and the device
     * fetch all use this one instance.
     */
    private val viewModel: HomeScreenViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered before checkForAppUpdate, so it is in place before any update
        // flow starts from this screen. onDestroy unregisters it under the same condition, which
        // keeps registration and removal paired.
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        if (updateType == FLEXIBLE) {
            Timber.v("App update is flexible")
            appUpdateManager.registerListener(installStateListener)
            AppLogUtilities.logI("$TAG App update is flexible")
        } else if (updateType == IMMEDIATE) {
            Timber.v("App update is immediate")
            appUpdateManager.registerListener(installStateListener)
            AppLogUtilities.logI("$TAG App update is immediate")
        }
        checkForAppUpdate()

        // The notification permission is requested only when an active case is stored. The grant
        // callback then goes straight to checkCurrentStageAndStartService.
        val activeCase = SharedPrefs.get<CaseInititaliseResponse?>(AppKeys.ACTIVE_CASE)
        if (activeCase != null) {
            Timber.d("$TAG activeCase ${activeCase}")
            if (ContextCompat.checkSelfPermission(
                    this,
                    POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When the system says a rationale should be shown (after an earlier denial),
                // nothing is launched. The permission is then left for the user to grant in
                // settings.
                if (!shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
                    notificationPermissionLauncher.launch(POST_NOTIFICATIONS)
                }
            }
        }


        // Runs before setContentView. It only needs the intent extras and the fragment manager.
        handleLoginExtras()

        binding = ActivityDashBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Set true on every onCreate and cleared by the next onResume that reads it. The
        // battery-optimisation check therefore runs once per creation of this activity, not once
        // per device boot.
        SharedPrefs.put(AppKeys.IS_FIRST_TIME_AFTER_BOOT, true)
        val navView: NavigationBarView = binding.navView

        navController =
            findNavController(R.id.nav_host_fragment_activity_dash_board_screen)
        navView.setupWithNavController(navController)
        val guestDetails = SharedPrefs.get<GuestDetails?>(AppKeys.GUEST_INFO)
        // A stored guest record disables the second bottom-nav item (index 1). The showcase in
        // onResume points at this same item.
        guestDetails?.let {
            Timber.v("guest-info %s", it.firstName + it.mobile?.countryCode)
            AppLogUtilities.logI("$TAG guest info name ${it.firstName} and mobile ${it.mobile?.countryCode}")
            navView.menu.getItem(1).isEnabled = false
        }
        // Initializes Bluetooth adapter.
        val bluetoothManager = getSystemService(BluetoothManager::class.java)
        bluetoothAdapter = bluetoothManager.adapter

        // Check app version and update register
        registerUserIfAppVersionChanged()

        // Request storage permission below API 30
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Write-storage permission is requested only below Android 11 (R). Its code 1000 has
            // no branch in onRequestPermissionsResult, so the answer is only logged there.
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val permissions = arrayOf(WRITE_EXTERNAL_STORAGE)
                requestPermissions(permissions, 1000)
            }
        }
        AppPreferences.setLog(applicationContext, true)
    }


    /**
     * Removes the listener that onCreate registered, under the same FLEXIBLE/IMMEDIATE condition.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (updateType == FLEXIBLE || updateType == IMMEDIATE) {
            Timber.v("LoginScreen App update destroyed")
            AppLogUtilities.logI("$TAG LoginScreen App update destroyed")
            appUpdateManager.unregisterListener(installStateListener)
        }
    }

    /**
     * onResume subscribes to both RxBus streams on every call. Disposing them here keeps
     * subscribers from piling up across pause and resume cycles.
     */
    override fun onPause() {
        super.onPause()
        stateSubscription?.dispose()
        showCaseSubscription?.dispose()
    }

    /**
     * Holds the running version name, set in registerUserIfAppVersionChanged. It is written to
     * APP_VERSION only when registration succeeds with true.
     */
    private var appVersion: String = ""
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AppLogUtilities.logI("$TAG newConnectAction onRequestPermissionsResult LOCATION_ON $REQUEST_CODE_LOCATION_PERMISSION and requestCode $requestCode")
        // For the location request, checkGpsEnabled runs whatever grantResults contain, so even a
        // denial moves on to the provider check.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            checkGpsEnabled()
        }
    }


    override fun onResume() {
        super.onResume()
        if (updateType == IMMEDIATE) {
            Timber.v("Update is immediate")
            AppLogUtilities.logI("$TAG Update is immediate")
            appUpdateManager.appUpdateInfo.addOnSuccessListener  { info ->
                Timber.i("info $info.")
                // An immediate update that was started earlier and is still running is resumed
                // when the user returns to the screen.
                if (info.updateAvailability() == DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    val ischeck = appUpdateManager.startUpdateFlowForResult(
                        info,
                        updateType,
                        this,
                        REQUEST_CODE_APP_UPDATE
                    )
                    Timber.v("ischeck $ischeck")
                }
            } .addOnFailureListener{ it ->
                Timber.e("Excetion ${it.printStackTrace()}")
                AppLogUtilities.logI("$TAG Immediate Update Excetion ${it.printStackTrace()}")
            }
        }
        Timber.d("$TAG checkCurrentStageAndStartService onResume")
        AppLogUtilities.logI("$TAG checkCurrentStageAndStartService onResume")
        // Every resume re-checks the stored case and may start the sensor service again. It also
        // asks the view model to fetch devices.
        checkCurrentStageAndStartService()
        refreshDashboard()

        val isFirstTimeAfterAppBoot =
            SharedPrefs.get<Boolean>(AppKeys.IS_FIRST_TIME_AFTER_BOOT)
        Timber.v("check-battery isFirstTimeAfterBoot %s", isFirstTimeAfterAppBoot)
        AppLogUtilities.logI("$TAG check-battery isFirstTimeAfterBoot  $isFirstTimeAfterAppBoot")
        // True only on the first resume after onCreate stored it. It is reset to false straight
        // after the check.
        if (isFirstTimeAfterAppBoot) {
            Timber.v("check-battery calling popup")
            AppLogUtilities.logI("$TAG check-battery calling popup")
            checkBatteryOptimisation()
            SharedPrefs.put(AppKeys.IS_FIRST_TIME_AFTER_BOOT, false)
        }

        // Read once per resume and captured by the subscriber below. A case that changes while the
        // screen stays resumed is seen only after the next onResume.
        val activeCase = SharedPrefs.get<CaseInititaliseResponse?>(AppKeys.ACTIVE_CASE)
        RxBus.listen(BluetoothState::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bluetoothState ->
                if (!bluetoothState.enabled) {
                    Timber.d("$TAG bluetoothStateListener before askForBluetoothEnable method ")
                    // Only a disabled-Bluetooth event during an active case that is not in its
                    // completed stage starts the chain: location permission, then GPS check, then
                    // Bluetooth enable. Events reporting Bluetooth as enabled are ignored.
                    if (activeCase != null && !activeCase.isInCompletedStage()) {
                        ensureLocationPermission()
                    }
                }
            }.also { stateSubscription = it }

        RxBus.listen(ShowCaseEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                val customerDetails = SharedPrefs.get<Customer>(AppKeys.CUSTOMER_INFO)
                // The guide is shown only when the height or weight value is the string "0". It is
                // rebuilt each time a ShowCaseEvent arrives while that holds.
                if (customerDetails.heightWithUnits.value == "0" || customerDetails.weightWithUnits.value == "0") {
                    val viewId: Int =
                        binding.navView.menu.getItem(1).itemId
                    // Anchors the guide to the view of the second nav item.
                    val targetButton: View = findViewById(viewId)
                    lateinit var guideView: GuideView
                    guideView = GuideView.Builder(this)
                        .setTitle("Complete Clinical Profile!")
                        .setTitlePadding(10, 10, 10, 10)
                        .setContentText("Please complete your clinical profile for accurate analysis")
                        .setContentPadding(10, 10, 10, 10)
                        .setGravity(ShowcaseGravity.center)
                        .setTitleGravity(Gravity.CENTER)
                        .setIndicatorHeight(5)
                        .setContentGravity(Gravity.CENTER)
                        .setButtonText("OK")
                        .setContentTextSize(12)
                        .setDismissType(ShowcaseDismissType.anywhere)
                        .setTitleTextSize(14)
                        .setBackgroundColor(Color.WHITE).setPadding(10, 10, 10, 10).setTargetView(targetButton)
                        .setButtonVisible(true)
                        .setGuideListener { }
                        .build()
                    guideView.show()

                    guideView.messageView.button.setBackgroundColor(getColor(R.color.skyBlue))
                    // The button navigates to the clinical profile, popping the back stack up to
                    // and including home. It then dismisses the guide.
                    guideView.messageView.button.setOnClickListener { view ->
                        navController.navigate(
                            R.id.navigation_clinical_profile, null,
                            NavOptions.Builder().setPopUpTo(R.id.navigation_home, true).build()
                        )
                        guideView.dismiss()
                    }
                }
            }.also { showCaseSubscription = it }
    }

    /**
     * Acts only when the launching intent carries "fromActivity" equal to "loginActivity". It then
     * checks the profile with scrollToDOB true and isFromSettings false, so no
     * ConnectPatchActivity follows the popup.
     */
    private fun handleLoginExtras() {
        val loginBundle = intent.extras
        loginBundle?.getString("fromActivity")?.let {
            if (it == "loginActivity") {
                checkCustomerDetails(true, false)
            }
        }
    }

    /**
     * Re-registers the patient when APP_VERSION is missing or differs from the running version
     * name, and only if a customer with a patientId is stored. Example: stored "2.3.0" and running
     * "2.4.0" means registerPatient is called. After Success(true), "2.4.0" is stored and the next
     * start skips the call.
     */
    private fun registerUserIfAppVersionChanged() {
        appVersion = CountryContentProvider.getAppVersionName(this)
        val customer = SharedPrefs.get<Customer?>(AppKeys.CUSTOMER_INFO)
        if (customer != null && customer.patientId != null) {
            // This local shadows the field. this.appVersion is the running version and appVersion
            // is the stored one.
            val appVersion = SharedPrefs.get<String?>(AppKeys.APP_VERSION)
            if (appVersion == null || this.appVersion != appVersion) {
                customer.let {
                    val phoneId = Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    val basicStats = BasicDeviceStats(this)
                    val mobileDeviceInfo = MobileDeviceInfo(
                        phoneId,
                        "android",
                        basicStats.manufacturer,
                        basicStats.model,
                        CountryContentProvider.getAppVersionName(this@DashBoardScreen)
                    )

                    // fcmId starts as an empty string and is filled in the token callback before
                    // the request is sent.
                    val user = RegisterUser(
                        idToken = null,
                        patientId = it.patientId,
                        fcmId = "",
                        mobileDeviceInfo = mobileDeviceInfo
                    )
                    val fcmId = SharedPrefs.get<String?>(AppKeys.FCM_ID)
                    // A fresh token is also saved under FCM_ID, so a later failed token fetch can
                    // fall back to it. On failure the last saved value is sent, which may be null.
                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                user.fcmId = task.result
                                SharedPrefs.put(AppKeys.FCM_ID, task.result)
                            } else {
                                user.fcmId = fcmId
                            }
                            // Registered once the push token (or the stored one) is known.
                            viewModel.registerPatient(user)
                        }

                    // The observer is attached immediately, before the token callback fires, so
                    // every state that registerPatient emits reaches onRegistrationStateChanged.
                    viewModel.patientRegistered.observe(this) { statusUpdate ->
                        onRegistrationStateChanged(statusUpdate)
                    }
                    Timber.v("UserDashboard app version changed")
                    AppLogUtilities.logD("$TAG UserDashboard app version changed")
                }
            }
        }
    }

    /** The monitoring ended (EcgRenderingScreen): the bottom navigation shows the home tab again. */
    fun revertHomeAppbar() {
        // Setting selectedItemId goes through the listener that setupWithNavController installed.
        // Home is therefore navigated to as well as highlighted.
        binding.navView.selectedItemId = R.id.navigation_home
    }

    /** RefreshTriggerServiceEvent (EcgRenderingScreen): the device service is started again. */
    fun refreshTriggerService() {
        // Same stop-then-start order as in the Bluetooth launcher callback.
        stopSensorService()
        startSensorService()
    }

    private fun refreshDashboard() {
        viewModel.fetchDevices(false)
    }

    @SuppressLint("NewApi")
    private fun requestIgnoreBatteryOptimisation() {
        Timber.v("check-battery greater-or-equal 23")
        val intent = Intent()
        val packageName = packageName
        Timber.v("check-battery power manager no optimisation so..")
        AppLogUtilities.logI("$TAG check-battery greater-or-equal 23 and power manager no optimisation so..")
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        intent.data = Uri.parse("package:$packageName")
        batteryOptimisationLauncher.launch(intent)
    }

    /**
     * Success(true) stores the version so registration is not repeated. Success(false) opens
     * LoginScreen without finishing this activity. Failure only reports the message and leaves
     * APP_VERSION unchanged, so the next onCreate tries again.
     */
    private fun onRegistrationStateChanged(statusUpdate: ApiResult<Boolean>) {
        when (statusUpdate) {
            is ApiResult.Loading -> {
                configureSdk(this)
            }

            is ApiResult.Success -> {
                hideProgressDialog()
                if (statusUpdate.data) {
                    SharedPrefs.put(AppKeys.APP_VERSION, appVersion)
                    EventsUtils.sendInsightEvent("UserRegisteredSuccessfully")
                } else {
                    startActivity(Intent(this, LoginScreen::class.java))
                }
            }

            is ApiResult.Failure -> {
                hideProgressDialog()
                EventsUtils.sendEventWithData(
                    "UserRegistrationFailed", statusUpdate.message
                )
                Timber.i("$TAG Register patient update failed, ${statusUpdate.message}")
                AppLogUtilities.logD("$TAG Register patient update failed, ${statusUpdate.message}")
            }
        }
    }

    /**
     * EcgScreenListener callback. It passes its flags unchanged to checkCustomerDetails.
     */
    override fun onProfileCheckRequired(scrollToDOB: Boolean, isFromSettings: Boolean) {
        checkCustomerDetails(scrollToDOB, isFromSettings)
    }

    /**
     * When the call comes from settings, the result listener is registered before the popup may be
     * shown, so finishing the popup leads to ConnectPatchActivity. The popup appears when no
     * customer is stored or DOB and gender are not both filled. scrollToDOB is passed on to show2.
     */
    private fun checkCustomerDetails(scrollToDOB: Boolean, isFromSettings: Boolean) {
        if (isFromSettings)
            registerClinicalDetailsResultListener()
        val customerDetails = SharedPrefs.get<Customer?>(AppKeys.CUSTOMER_INFO)
        // Show the mandatory details popup if date of birth or gender is missing
        if (customerDetails == null || !customerDetails.areDobAndGenderFilled())
            MandatoryDetailsPopup.show2(supportFragmentManager, scrollToDOB)
    }

    private fun checkBatteryOptimisation() {
        // The listener is registered before the dialog is shown, so a result under
        // "batteryOptimisationPopup" opens the system exemption prompt. The dialog appears only
        // while the package is still optimised.
        supportFragmentManager.setFragmentResultListener("batteryOptimisationPopup", this)
        { _, _ ->
            requestIgnoreBatteryOptimisation()
        }
        val power = getSystemService(POWER_SERVICE) as PowerManager
        Timber.v(
            "check-battery is ignoring battery-optimisation %s",
            power.isIgnoringBatteryOptimizations(packageName)
        )
        AppLogUtilities.logD("$TAG check-battery is ignoring battery-optimisation ${power.isIgnoringBatteryOptimizations(packageName)}")
        if (!power.isIgnoringBatteryOptimizations(packageName)) {
            BatteryOptimisationDialog.show(supportFragmentManager)
        }
    }

    /**
     * Continues when permissions are present or the user has not refused in
     * bluetoothEnableLauncher. For example, a refusal with permissions missing skips everything.
     * With the adapter off, it logs the analytics event and shows a toast asking the user to
     * enable Bluetooth manually.
     */
    private fun askForBluetoothEnable() {
        Timber.v("askForBluetoothEnable method")
        val checkExistingBle = hasBluetoothAndLocationPermissions()
        AppLogUtilities.logD("$TAG askForBluetoothEnable method checkExistingBle $checkExistingBle and isBluetoothEnableDenied $bluetoothEnableDenied")
        if (checkExistingBle || !bluetoothEnableDenied) {
            if (bluetoothAdapter?.isEnabled == false) {
                runOnUiThread {
                    logBluetoothPopupShown()
                }
                Toast.makeText(
                    this,
                    getString(R.string.please_enable_bt_manual),
                    Toast.LENGTH_SHORT
                ).show()
                try {
                    val intent = Intent(ACTION_REQUEST_ENABLE)
                } catch (e: SecurityException) {
                    AppLogUtilities.logE("askForBluetoothEnable ${e.printStackTrace()}")
                }
            }
        }
    }

    private fun logBluetoothPopupShown() {
        EventsUtils.sendInsightEvent("BluetoothPopupEnabled")
    }

    /**
     * Starts the sensor service only for a stored case whose stage matches an ActiveCaseStage that
     * canPairToDevice. A null case, an unknown stage or a non-pairing stage is only logged. Called
     * from onResume and when the notification permission is granted.
     */
    private fun checkCurrentStageAndStartService() {
        val activeCase = SharedPrefs.get<CaseInititaliseResponse?>(AppKeys.ACTIVE_CASE)
        // The stage is looked up by its value (the server's, which valueOf, taking constant names,
        // does not know for every stage); a value no ActiveCaseStage has cannot pair.
        val stage = ActiveCaseStage.values().firstOrNull { it.value == activeCase?.stage }
        if ((activeCase != null) && stage?.canPairToDevice() == true) {
            Timber.d("$TAG checkCurrentStageAndStartService activeCase is not NULL and canPairToDevice is ${stage.canPairToDevice()} ")
            AppLogUtilities.logD("$TAG checkCurrentStageAndStartService activeCase is not NULL and canPairToDevice is ${stage.canPairToDevice()}")
            startSensorService()
        } else {
            AppLogUtilities.logD("$TAG checkCurrentStageAndStartService activeCase is NULL")
            Timber.d("$TAG checkCurrentStageAndStartService activeCase is NULL} ")
        }
    }

    private fun checkForAppUpdate() {
        val updateData = appUpdateManager.appUpdateInfo
        Timber.d("Here is update data$updateData")
        // An available update always gets a toast. The confirmation popup also requires the
        // current updateType to be allowed. For example, UPDATE_AVAILABLE with FLEXIBLE not
        // allowed shows only the toast.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            val isUpdateAvailable =
                appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE
            Timber.v("Dashboard OnSucessListener....")
            if (isUpdateAvailable) {
                Timber.v("Update Available")
                AppLogUtilities.logI("$TAG Update Available")
                Toast.makeText(
                    applicationContext,
                    getString(R.string.update_available),
                    Toast.LENGTH_LONG
                ).show()
            }
            val isUpdateAllowed = when (updateType) {
                FLEXIBLE -> appUpdateInfo.isUpdateTypeAllowed(FLEXIBLE)
                IMMEDIATE -> appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)
                else -> false
            }
            if (isUpdateAvailable && isUpdateAllowed) {
                Timber.d("Dashboard isUpdateAvailable $isUpdateAvailable and isUpdateAllowed $isUpdateAllowed")
                AppLogUtilities.logI("$TAG Dashboard isUpdateAvailable $isUpdateAvailable and isUpdateAllowed $isUpdateAllowed")
                showAppUpdateConfirmationPopup(appUpdateInfo)
            }
        }
            .addOnFailureListener { it ->
                Timber.e("Dashboard appUpdateManager ${it.printStackTrace()}")
                AppLogUtilities.logI("$TAG Dashboard appUpdateManager ${it.printStackTrace()}")
            }

    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction before the new popup is
     * shown, so repeated checks do not stack popups. The transaction is also added to the back
     * stack.
     */
    private fun showAppUpdateConfirmationPopup(appUpdateInfo: AppUpdateInfo) {
        AppLogUtilities.logI("$TAG showAppUpdateConfirmationPopup")
        val appUpdatePopup = AppUpdateDialog()
        appUpdatePopup.setAppUpdateListener(object : AppUpdateDialog.AppUpdateListener {
            override fun onAllowUpdate() {
                displayGooglePlayAppUpdateDialog(appUpdateInfo)
            }
        })
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        val prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        appUpdatePopup.show(ft, "dialog")
    }

    /**
     * Starts the Play update flow with the current updateType. The result returns to
     * onActivityResult under REQUEST_CODE_APP_UPDATE, and flexible progress goes to
     * installStateListener.
     */
    private fun displayGooglePlayAppUpdateDialog(appUpdateInfo: AppUpdateInfo) {
        AppLogUtilities.logI("$TAG displayGooglePlayAppUpdateDialog ")
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            updateType,
            this,
            REQUEST_CODE_APP_UPDATE
        )
    }

    /**
     * Each call replaces snackBar with a new indefinite bar on the container without dismissing
     * the previous one. Callers dismiss it themselves.
     */
    private fun showSnackbar(s: String) {
        snackBar = Snackbar.make(findViewById<ConstraintLayout>(R.id.container), s, Snackbar.LENGTH_INDEFINITE)
        snackBar.show()
    }

    /**
     * Either provider being on is enough to move on to connectBluetooth. Settings are requested
     * only when both are off. Each provider is read in its own try block, so an exception on one
     * leaves it false without skipping the other.
     */
    fun checkGpsEnabled() {
        AppLogUtilities.logI("$TAG checkGpsEnabled called LOCATION_SERVICE")
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppLogUtilities.logE("checkGpsEnabled gps_enabled ${ex.localizedMessage} and ${ex.printStackTrace()}")
        }

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppLogUtilities.logE("checkGpsEnabled network_enabled ${ex.localizedMessage} and ${ex.printStackTrace()}")
        }

        if (!gpsEnabled && !networkEnabled) {
            AppLogUtilities.logI("$TAG checkGpsEnabled before requestDeviceLocationSettings method")
            requestDeviceLocationSettings()
        } else {
            AppLogUtilities.logI("$TAG checkGpsEnabled before newConnectAction method")
            connectBluetooth()
        }
    }

    /**
     * Last step of the chain. With no adapter it shows a toast and stops. With the adapter off it
     * launches the system enable request under REQUEST_CODE_ENABLE_BLUETOOTH, except on Android 12
     * (S) and later without BLUETOOTH_CONNECT, where it returns silently. With the adapter already
     * on, nothing happens.
     */
    fun connectBluetooth(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            AppLogUtilities.logI("$TAG newConnectAction bluetoothAdapter is null and Your device doesn't support bluetooth")
            runOnUiThread {
                Toast.makeText(
                    this,
                    getString(R.string.your_device_doesnot_support_ble),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return
        }
        if (!bluetoothAdapter!!.isEnabled) {
            // Bluetooth is not enabled, request for Bluetooth
            AppLogUtilities.logI("$TAG newConnectAction bluetoothAdapter ")
            val intent = Intent(ACTION_REQUEST_ENABLE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
            }
            startActivityForResult(
                intent,
                REQUEST_CODE_ENABLE_BLUETOOTH
            )
        }
    }

    /**
     * First step of the chain. Without coarse location it requests the permission under code 1002,
     * and onRequestPermissionsResult continues from there. With the permission granted it goes
     * straight to checkGpsEnabled. The runtime request is made only on API 23 (M) and later.
     */
    fun ensureLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //request location permission, so that we can get the location of the device.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                AppLogUtilities.logI("$TAG initializeGPS called ACCESS_COARSE_LOCATION")
                requestPermissions(
                    arrayOf(ACCESS_COARSE_LOCATION),
                    REQUEST_CODE_LOCATION_PERMISSION
                )
            }
        } else {
            checkGpsEnabled()
        }
    }
}
