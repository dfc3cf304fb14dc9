package com.brirotro.sdk.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import vigo.life.android.R

/**
 * Tells the user the patch has lost skin contact (lead off) and the ECG is not being recorded.
 */
class LeadOffDialog : DialogFragment() {

    /**
     * There is only an OK button with no action: closing the dialog does not restore contact, the
     * user has to press the patch on.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.lead_off)
            .setMessage("The patch is not in contact with the skin. Press it firmly onto the skin to resume the ECG recording.")
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
