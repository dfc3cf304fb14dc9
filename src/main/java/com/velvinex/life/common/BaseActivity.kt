/*
 * Provides shared behaviour for the app's screens. onCreate sets portrait orientation and
 * status-bar drawing, and obtains HomeScreenViewModel. onResume records the activity as current
 * and listens for restart events that restart the sensor service; onDestroy releases that
 * subscription. Helpers start activities with or without clearing the task, and swap fragments in
 * a container. observeHomeScreenModel ties the view model's active-case result to the progress
 * dialog and to navigation to the dashboard or login, and it must run after onCreate.
 */
package com.velvinex.life.common

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.skydoves.powerspinner.PowerSpinnerView
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.login.view.LoginScreen
import com.velvinex.life.viewmodel.HomeScreenViewModel
import com.brinerio.control.RxBus
import com.brinerio.control.Statics
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.RestartAppService
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.Util
import io.reactivex.disposables.Disposable
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.util4.SensorServiceManager
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

@AndroidEntryPoint
abstract class BaseActivity : Hilt_BaseActivity() {

    /**
     * Assigned in onCreate, and observeHomeScreenModel reads it. Because it is lateinit, reading
     * it before onCreate throws UninitializedPropertyAccessException. ViewModelProvider(this)
     * scopes the instance to this activity.
     */
    private lateinit var homeScreenViewModel: HomeScreenViewModel

    /**
     * Read and written only through getProgressDialog and setProgressDialog. The dialog shown on
     * Loading is driven by SettingsHelper instead.
     */
    private var progressDialog: ProgressDialog? = null

    private var dialog: AlertDialog? = null

    private var alertDialog: AlertDialog? = null
    /**
     * Holds the RestartAppService subscription made in onResume. It is disposed on the next resume
     * and in onDestroy, but not in onPause, so events that arrive while paused are still handled.
     */
    private var subscription: Disposable? = null
    private var pendingSubscription: Disposable? = null

    private val firstCode = 1000
    private val secondCode = 1000 + 1

    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }


    /**
     * Default hooks do nothing; subclasses override them to react to focus and validation changes.
     */
    open fun onFocusChanged(editText: EditText, hasFocus: Boolean) {

    }

    open fun onTextValidated(editText: EditText, textView: TextView, isValid: Boolean) {

    }

    /**
     * The default shows the message in the given text view and ignores the spinner, which is
     * passed for overrides to use.
     */
    open fun showSpinnerMessage(spinner: PowerSpinnerView, text: TextView, message: String) {
        text.text = message
        text.visibility = View.VISIBLE
    }
    /**
     * GONE also frees the text view's layout space, unlike INVISIBLE.
     */
    open fun hideSpinnerMessage(spinner: PowerSpinnerView, text: TextView) {
        text.visibility = View.GONE
    }

    fun emptyHook() {

    }

    open fun unlockOrientation(context: Activity) {
        if (Build.VERSION.SDK_INT == 26) {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }


    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task before the new one
     * starts, so Back cannot return to any earlier screen. A null bundle adds no extras.
     */
    open fun startActivityClearingStack(activityClass: Class<*>?, bundle: Bundle?) {
        val intent = Intent(this, activityClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
        finish()
    }
    /**
     * Shows the shared progress dialog (not cancelable); called when the active-case observer
     * reports Loading.
     */
    fun configureSdk(context: Context) {
        com.brirotro.sdk.callbacks.SettingsHelper.showProgress(context, false)
    }


    /**
     * Any exception from SettingsHelper.hideProgress is caught and logged, so a failed dismiss
     * does not crash the caller.
     */
    fun hideProgressDialog() {
        try {
            com.brirotro.sdk.callbacks.SettingsHelper.hideProgress()
        } catch (e: Exception) {
            Timber.w("Un")
            AppLogUtilities.logE("BaseActivity hideProgressDialog "+e.message)
        }
    }

    fun setProgressDialog(progressDialog: ProgressDialog?) {
        this.progressDialog = progressDialog
    }


    /**
     * Unlike startActivityClearingStack, this keeps this activity and the existing task, so Back
     * returns here.
     */
    open fun launchActivity(activityClass: Class<*>?, bundle: Bundle?) {
        val intent = Intent(this, activityClass)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the translucent flag and adding the system-bar-backgrounds flag lets the window
        // paint the status bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Every subclass starts locked to portrait unless it later changes requestedOrientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        homeScreenViewModel = ViewModelProvider(this)[HomeScreenViewModel::class.java]

    }

    override fun onPause() {
        super.onPause()
        // Called on every pause, that is, each time a screen leaves the foreground.
        SensorServiceManager.keepAlive()
    }

    override fun onDestroy() {
        subscription?.dispose()
        subscription = null
        super.onDestroy()
    }

    /**
     * Each resume records this activity as the current one and subscribes again to
     * RestartAppService events on the main thread. The earlier subscription is disposed before it
     * is replaced.
     */
    override fun onResume() {
        super.onResume()
        Statics.CURRENT_ACTIVITY = this

        subscription?.dispose()
        subscription = RxBus.listen(RestartAppService::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { restartAppService ->
                handleRestartAppService(restartAppService)
            }

    }

    /**
     * The event's contents are ignored; any RestartAppService event restarts the sensor service.
     */
    private fun handleRestartAppService(restartAppService: RestartAppService) {
        SensorServiceManager.restartSensorService()
    }


    private fun beginOpenTransaction(): FragmentTransaction {
        val ft = supportFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        return ft
    }

    /**
     * popBackStack(null, POP_BACK_STACK_INCLUSIVE) queues removal of every back-stack entry before
     * the replace is committed. The new fragment therefore ends up as the only content, and
     * because the replace is not added to the back stack, Back leaves it in place.
     */
    private fun replaceFragmentWithTag(fragment: Fragment, tag: String?, layoutId: Int) {
        supportFragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        val ft: FragmentTransaction = beginOpenTransaction()
        ft.replace(layoutId, fragment, tag)
        ft.commit()
    }

    /**
     * Unlike replaceFragment, this leaves the back stack untouched and uses no transition. The
     * entry count is only logged.
     */
    fun setFragment(replaceWithFragment: Fragment, container: Int) {
        val viewstack = supportFragmentManager.backStackEntryCount;
        Timber.v(" backStackEntryCount %s ", viewstack)
        AppLogUtilities.logV("BaseActivity backStackEntryCount "+viewstack)

        val fragmentManager = supportFragmentManager;
        val transaction = fragmentManager.beginTransaction();
        transaction.replace(container, replaceWithFragment).commit();
    }

    /**
     * Nothing happens while the activity is finishing. The !! throws NullPointerException if the
     * container holds no fragment. commitAllowingStateLoss lets the removal run even after state
     * has been saved.
     */
    fun removeFragment(container: Int) {

        if (isFinishing) {
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = supportFragmentManager.findFragmentById(container)
            transaction.remove(fragment!!).commitAllowingStateLoss()
        }
    }

    fun replaceFragment(fragment: Fragment, layoutId: Int) {
        replaceFragmentWithTag(fragment, null, layoutId)
    }

    /**
     * On Android 12 (S) and above it needs fine location, BLUETOOTH_CONNECT and BLUETOOTH_SCAN;
     * below that it needs only fine location. The loop does not stop at the first denial, so each
     * missing permission is logged. For example, on Android 12 with location granted but scan
     * denied, it logs BLUETOOTH_SCAN and returns false.
     */
    fun hasBluetoothAndLocationPermissions(): Boolean {

        var permissions: ArrayList<String> = arrayListOf();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        }

        else {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }


        var allPermissionsGranted = true;
        if (permissions.isNotEmpty()) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    AppLogUtilities.logI("checkExistingBluetoothAndLocationPermissions permission " + permission + " and allPermissionsGranted false")

                    allPermissionsGranted = false
                }
            }
        }
        Timber.d("checkExistingBluetoothAndLocationPermissions allPermissionsGranted " + allPermissionsGranted)
        AppLogUtilities.logI("checkExistingBluetoothAndLocationPermissions allPermissionsGranted " + allPermissionsGranted)

        return allPermissionsGranted
    }

    /**
     * Returns true only when the activity is not finishing and BLE is both supported and switched
     * on, checked in that order. Runtime permissions are not checked here;
     * hasBluetoothAndLocationPermissions covers them.
     */
    fun isBleReady(): Boolean {
        if (isFinishing) {
            return false
        }
        /*check if bluetooth is on*/
        if (!Util.isBLESupported(applicationContext)) {
            return false
        }
        if (!Util.isBLEEnabled(applicationContext)) {
            return false
        }

        return true
    }

    /**
     * These three methods pass straight through to SensorServiceManager with no checks of their
     * own.
     */
    fun stopSensorService() {
        SensorServiceManager.stopSensorService()
    }

    fun startSensorService() {
        SensorServiceManager.startSensorService()
    }

    fun stopDataCollection() {
        SensorServiceManager.stopDataCollection()
    }

    /**
     * Clears the case-active flag before observing, then reacts to each activeCase result for as
     * long as this activity's lifecycle is alive. The dashboard it opens gets the given extras.
     */
    fun observeHomeScreenModel(extras: Bundle = Bundle.EMPTY) {
        // Observing with this activity as owner means results arrive only while it is started, and
        // the observer is dropped on destroy. A value the LiveData already holds is delivered once
        // the activity is active. Each call adds another observer, so two calls would handle each
        // result twice.
        homeScreenViewModel.setCaseActive(false);
        homeScreenViewModel.activeCase.observe(this, Observer { response ->
            handleCaseInitResponse(response, extras)
        })
    }

    /**
     * Loading shows the progress dialog; Success goes to the dashboard. Failure sends the user to login only when the
     * message is exactly the SESSION_EXPIRED text and goes to the dashboard for any other error.
     * Both last two paths clear the task.
     */
    private fun handleCaseInitResponse(it: ApiResult<CaseInititaliseResponse>, extras: Bundle) {
        when (it) {
            is ApiResult.Loading -> {
                // The dialog stays up until a Success or Failure result hides it.
                configureSdk(this)
            }

            is ApiResult.Success -> {
                hideProgressDialog();
                Timber.v("Active case details %s ", it)
                // The extras come from observeHomeScreenModel and default to Bundle.EMPTY.
                startActivityClearingStack(DashBoardScreen::class.java, extras)
            }
            is ApiResult.Failure -> {
                hideProgressDialog()
                // an expired session sends the user back to the login screen
                if (it.message
                        .equals("java.lang.Throwable: SESSION_EXPIRED")
                ) {
                    startActivityClearingStack(LoginScreen::class.java, Bundle.EMPTY);
                    Toast.makeText(this, "Session Expired", Toast.LENGTH_SHORT).show()
                } else {
                    startActivityClearingStack(DashBoardScreen::class.java, extras);
                }
            }
        }
    }


}
