/*
 * Serves as the base fragment for these screens. It adds back-key handling, runtime permission
 * checks chosen by API level, a jump to the app's settings page, fragment replacement helpers, and
 * a check that device location settings suit a high-accuracy request. onResume marks the screen
 * resumed and routes the back key to handleBackPress, which acts only while that flag is true;
 * onPause clears the flag. Subclasses may override clearViews and findCachedView with their own
 * caches, and onDestroyView reaches those overrides through dynamic dispatch.
 */
package com.brirotro.sdk.listener

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.navigation.BackPressHandler
import com.brirotro.sdk.uc.ErrorMessages
import com.brirotro.sdk.util4.Permission
import timber.log.Timber

abstract class PermissionFragment : Fragment(), BackPressHandler {


    var progressDialog: ProgressDialog? = null

    /**
     * True only between onResume and onPause; while it is false, handleBackPress returns false
     * without popping anything.
     */
    var isScreenResumed = false
    /**
     * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var receiver: BroadcastReceiver
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun onEditorAction(editText: EditText, textView: TextView, isValid: Boolean) {
    }

    fun configureLocationService(context: Context) {
        SettingsHelper.configureSettings(context, false)
    }


    override fun onPause() {
        super.onPause()
        isScreenResumed = false
    }

    override fun onResume() {
        super.onResume()
        isScreenResumed = true
        // The root view must be focusable and focused to receive key events, or the back-key
        // listener below never fires.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBackPress()
                // Returning true consumes the back key; every other key returns false and is
                // passed on.
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun handleBackPress(): Boolean {
        return if (!isScreenResumed) {
            false
        } else {
            // popBackStack only queues the pop, so the count read next still includes the entry
            // being popped; with one entry left the count is 1 and the activity finishes.
            requireActivity().supportFragmentManager.popBackStack()
            if (requireActivity().supportFragmentManager.backStackEntryCount == 1) {
                requireActivity().finish()
            }
            true
        }
    }

    fun getRequiredPermissions(): Array<Permission> {
        // On Android 12 (VERSION_CODES.S, API 31) and above both entries are returned; below that,
        // only the first.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Permission.LegacyPermission, Permission.ModernPermission)
        else arrayOf(Permission.LegacyPermission)
    }

    fun getPermissionRationale(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            " We want permission for Location and Bluetooth to work app properly"
        else "We want permission for Location to work app properly"
    }

    fun hasLocationPermissions(): Boolean {
        var hasPermissions = true
        val permissionList = mutableListOf<String>()
        // From Android 12 on, Bluetooth scan and connect are runtime permissions, so they are
        // checked alongside fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
        } else {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (permissionList.isNotEmpty()) {
            for (permission in permissionList) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // A single denied permission makes the result false, and the loop still checks
                    // the rest.
                    hasPermissions = false
                }
            }
        }

        return hasPermissions
    }

    fun finishActivity() {
        requireActivity().finish()
    }

    fun clearPermissionState() {
        SettingsHelper.resetSettings()
    }

    fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a URI of the form package:<app package>, which the details settings screen needs
        // to open this app's own page.
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
        Toast.makeText(
            requireContext(),
            "Please turn on permissions from settings for app to work",
            Toast.LENGTH_LONG
        ).show()
    }

    fun replaceChildFragment(container: Int, target: Fragment) {
        val ft = childFragmentManager.beginTransaction()
        // Tagging with the simple class name lets the fragment be found later by that tag; neither
        // replace helper adds its transaction to the back stack, and commit throws if called after
        // the state has been saved.
        ft.replace(container, target, target.javaClass.simpleName)
        ft.commit()
    }

    fun replaceFragment(container: Int, target: Fragment) {
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.replace(container, target)
        ft.commit()
    }

    /**
     * Request code passed to startResolutionForResult; the activity receives the dialog's result
     * under this code.
     */
    private var locationRequestCode = 100

    fun requestLocationSettings() {
        // The request is used only to check settings: high accuracy, a 1000 ms interval, and at
        // least 5000 ms between updates.
        val mLocationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY, 1000
        ).setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(5000)
            .build()

        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(
            requireActivity()
        )
        val task: Task<LocationSettingsResponse> =
            client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            Timber.d("EcgPatchPairingScreen requestDeviceLocationSettings location enabled")
        }
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {
                try {
                    // Shows the system dialog that asks the user to change location settings,
                    // launched on the hosting activity.
                    e.startResolutionForResult(
                        requireActivity(),
                        locationRequestCode
                    )
                    Timber.d("EcgPatchPairingScreen requestDeviceLocationSettings location not enabled")
                } catch (sendEx: IntentSender.SendIntentException) {
                    sendEx.printStackTrace()
                    Timber.d("EcgPatchPairingScreen requestDeviceLocationSettings SendIntentException ${ErrorMessages.NO_ERROR}")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Called from onDestroyView; subclasses that keep their own cache override it to empty that
     * cache instead.
     */
    open fun clearViews() {
        viewCache.clear()
    }

    // Looks a view up by id once and keeps it for later calls.
    open fun findCachedView(id: Int): View? {
        // A null result, when there is no root view yet or no view with that id, is not stored, so
        // the lookup runs again on the next call.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

}
