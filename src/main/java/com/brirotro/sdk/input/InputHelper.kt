package com.brirotro.sdk.input

import android.text.InputFilter
import android.widget.EditText

/**
 * Input filters for the login field: only letters and digits are kept (a patient ID or a mobile
 * number), anything else typed or pasted is dropped.
 */
object InputHelper {
    fun applyInputFilter(editText: EditText) {
        val lettersAndDigits = InputFilter { source, start, end, _, _, _ ->
            val kept = source.subSequence(start, end).filter { it.isLetterOrDigit() }
            // Returning null keeps the input as typed. Otherwise the filtered text replaces it, so
            // pasting "ab-12" yields "ab12".
            if (kept.length == end - start) null else kept
        }
        // Appended, so any filters already set on the field stay in place.
        editText.filters = editText.filters + lettersAndDigits
    }
}
