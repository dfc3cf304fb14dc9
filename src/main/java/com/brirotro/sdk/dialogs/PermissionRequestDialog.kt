/*
 * Shows a full-screen dialog with one button; pressing it posts an empty fragment result under the
 * key aboutPermissions to the host activity's fragment manager and then closes the dialog. The
 * companion creates the fragment and adds it under a fixed tag. onCreate applies an AppCompat
 * dialog theme before the dialog is built, and onViewCreated wires the button through an id-keyed
 * view cache that onDestroyView empties.
 */
package com.brirotro.sdk.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.velvinex.life.ViewIds

import vigo.life.android.R

class PermissionRequestDialog : DialogFragment() {

    companion object Factory {

        private val TAG = "ReqPermissionDialog"

        fun show(
            fragmentManager: FragmentManager
        ): PermissionRequestDialog {
            val requestPermission: PermissionRequestDialog = PermissionRequestDialog()
            val fragmentTransaction: FragmentTransaction =
                fragmentManager.beginTransaction()
            // commitAllowingStateLoss permits showing after state has been saved, though the
            // dialog may be dropped if the activity is later restored from that state.
            fragmentTransaction.add(requestPermission, TAG)
            fragmentTransaction.commitAllowingStateLoss()
            return requestPermission
        }
    }

    //====================================================================================
    //  --- PRIVATE PROPERTIES ---
    //====================================================================================

    /**
     * *************************
     * CLASS
     * ***************************
     */
    val viewCache = mutableMapOf<Int, View>()

    //====================================================================================
    //  --- SELF LIFECYCLE ---
    //====================================================================================

    /**
     * *************************
     * DIALOG LIFECYCLE
     * ***************************
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which happens after onCreate, so the
        // theme is applied here.
        setStyle(
            STYLE_NORMAL,
            R.style.ThemeOverlay_AppCompat_Dialog
        );
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_permission_requesting, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()

        // Fetch screen height and width, to use as our dialog size
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        // The window covers the whole display in pixels and has a transparent background, so only
        // the inflated layout is seen.
        dialog!!.window!!.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(ViewIds.Ids.permissionButton) as AppCompatButton).setOnClickListener {
            handleConfirmClick(it)
        }
    }


    //====================================================================================
    //  --- Cache ---
    //====================================================================================
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy, so a later view gets fresh lookups.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(viewId: Int): View? {
        // Returns the cached view or finds it in the current view, caching only results that are
        // not null.
        var view: View? = viewCache[viewId]
        if (view == null) {
            view = getView()?.findViewById(viewId)
            view?.let {
                viewCache[viewId] = it
            }
        }
        return view
    }


    //====================================================================================
    //  --- HELPER METHODS ---
    //====================================================================================
    private fun handleConfirmClick(view: View) {
        // The result goes to the activity's fragment manager, so it reaches a listener registered
        // there for aboutPermissions; because the Bundle is empty, the result carries no data
        // beyond the fact that it was sent.
        requireActivity().supportFragmentManager.setFragmentResult("aboutPermissions", Bundle())
        dismiss()
    }

}
