/*
 * Confirmation dialog for applying the patch. The OK button sends an analytics event and then
 * calls the listener the host set; Cancel only dismisses.
 */
package com.brirotro.sdk.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinerio.analytics.EventsUtils
import vigo.life.android.R

/**
 * Asks the user to apply the patch; once they confirm, the listener starts the recording.
 */
class ApplyPatchDialog : DialogFragment() {

    interface ApplyPatchListener {
        fun onPatchApplied()
    }

    /**
     * Kept only on this instance, so a fragment the system recreates has no listener until the
     * host sets it again.
     */
    private var listener: ApplyPatchListener? = null

    fun setApplyPatchListener(listener: ApplyPatchListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.set_up_patch)
            .setMessage(R.string.device_connection_apply_patch)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                EventsUtils.sendInsightEvent("PatchAppliedConfirmed")
                // With no listener set, OK only sends the event.
                listener?.onPatchApplied()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
