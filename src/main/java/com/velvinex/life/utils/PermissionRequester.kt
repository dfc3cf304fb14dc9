package com.velvinex.life.utils

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brirotro.sdk.util4.Permission
import java.lang.ref.WeakReference

/**
 * Requests a set of [Permission]s on behalf of a Fragment.
 * If a rationale should be shown, a dialog is displayed before the system request.
 * Setting either callback starts the request; all state is cleared once results are dispatched.
 */
class PermissionRequester private constructor(
    private val fragmentRef: WeakReference<Fragment>,
) {
    companion object {
        /**
         * Creates a new [PermissionRequester] instance bound to a Fragment.
         * @param fragment Fragment as the host for requesting permissions.
         * @return A new [PermissionRequester] instance.
         */
        fun create(fragment: Fragment): PermissionRequester {
            return PermissionRequester(WeakReference(fragment))
        }
    }

    private val permissions: MutableList<Permission> = mutableListOf()
    private var description: String? = null
    private var allGrantedCallback: (Boolean) -> Unit = {}
    private var resultCallback: (Map<Permission, Boolean>) -> Unit = {}

    /**
     * Registering here means create must run while the Fragment can still register for results. If
     * the Fragment is already gone, the launcher is null and system requests are silently skipped.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>>? =
        fragmentRef.get()?.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> dispatchResults(result) }


    private fun showRationaleDialog(fragment: Fragment) {
        // The dialog cannot be dismissed; OK always launches the system request.
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("All Permissions are required for this app.")
            .setMessage(description ?: "All Permissions are required for this app.")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> launchRequest() }
            .show()
    }

    private fun request() {
        // A collected Fragment ends the request with no callback and no reset.
        val fragment = fragmentRef.get() ?: return
        if (hasAllPermissions(fragment)) {
            onAllGranted()
        } else if (shouldShowAnyRationale(fragment)) {
            showRationaleDialog(fragment)
        } else {
            launchRequest()
        }
    }

    /**
     * True when no permissions were added, so callbacks get true and an empty map.
     */
    private fun hasAllPermissions(fragment: Fragment) = permissions.all { it.isGroupGranted(fragment) }
    private fun shouldShowAnyRationale(fragment: Fragment) = permissions.any { it.shouldShowRationale(fragment) }
    private fun getPermissionStrings(): Array<String> = permissions.flatMap { it.manifestPermissions().asList() }.toTypedArray()

    private fun launchRequest() {
        permissionLauncher?.launch(getPermissionStrings())
    }

    private fun Permission.shouldShowRationale(fragment: Fragment): Boolean = manifestPermissions().any { fragment.shouldShowRequestPermissionRationale(it) }
    private fun Permission.isGroupGranted(fragment: Fragment): Boolean = manifestPermissions().all { isPermissionGranted(fragment, it) }
    private fun isPermissionGranted(fragment: Fragment, permissionString: String): Boolean {
        return ContextCompat.checkSelfPermission(
            fragment.requireContext(),
            permissionString
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun onAllGranted() {
        // The system is not asked; every manifest string is reported granted.
        val results = getPermissionStrings().associateWith { true }
        dispatchResults(results)
    }

    /**
     * The all-granted callback runs before the per-permission one, and state is reset only after
     * both return. An empty map counts as all granted.
     */
    private fun dispatchResults(results: Map<String, Boolean>) {
        val allGranted = results.values.all { it }
        this.allGrantedCallback(allGranted)
        // Several manifest strings of one Permission can map to the same key; the last value wins.
        this.resultCallback(results.mapKeys { Permission.fromManifestPermission(it.key) })
        this.reset()
    }

    private fun reset() {
        this.permissions.clear()
        this.description = null
        this.allGrantedCallback = {}
        this.resultCallback = {}
    }

    /**
     * Set callback for the per-permission results and start the request
     */
    fun setResultCallback(callback: (Map<Permission, Boolean>) -> Unit) {
        // Starts the request at once, so add permissions and set the description first.
        this.resultCallback = callback
        request()

    }

    /**
     * Set callback for all permissions granted and start the request
     */
    fun setAllGrantedCallback(callback: (Boolean) -> Unit) {
        this.allGrantedCallback = callback
        request()
    }

    /**
     * Set description for rationale dialog
     */
    fun setDescription(description: String): PermissionRequester {
        this.description = description
        return this
    }

    /**
     * Add permissions to request
     */
    fun addPermissions(vararg permission: Permission): PermissionRequester {
        this.permissions.addAll(permission)
        return this
    }

}
