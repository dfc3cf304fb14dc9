/*
 * Holds static UI helpers: mapping an alarm value to a zone colour, hiding the soft keyboard,
 * checking and converting date strings between SimpleDateFormat patterns, and decoding a Base64
 * content image into a Bitmap. The methods share no state, and each date method builds new
 * formatters on every call.
 */
package com.brirotro.sdk.util4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.velvinex.life.ui.models.GraphZone
import com.brinerio.models.PageContentDataResponse
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import vigo.life.android.R

/**
 * UI Helper Class
 */
class UiHelper {
    companion object Helper {
        /**
         * It returns the color resource of the zone matching the alarm value
         */
        @JvmStatic
        fun getColorResource(alarm: Int): Int {
            // The first zone whose value equals alarm wins, and an unmatched alarm falls back to
            // light gray.
            for (graphZone in GraphZone.values()) {
                if (graphZone.value == alarm) {
                    return graphZone.colorRes
                }
            }
            return R.color.light_gray
        }

        /**
         * To hide soft keyboard
         */
        fun hideKeyboard(activity: FragmentActivity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            var view = activity.currentFocus
            // With no focused view there is no window token, so the window's soft input mode is
            // set to hidden instead.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            } else {
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
        }

        fun isValidDate(dateFormat : String? , date : String?): Boolean {
            try {
                val simpleDateFormat = SimpleDateFormat(
                    dateFormat, Locale.getDefault()
                )
                // Formatters are lenient by default, so "31/02/2021" with "dd/MM/yyyy" rolls over
                // to March and passes; only ParseException yields false, and other exceptions
                // propagate.
                simpleDateFormat.parse(date)
            } catch (e: ParseException) {
                return false
            }
            return true
        }

        @Throws(ParseException::class)
        fun convertDateToIso(dateString : String) : String {


            val formatter =  SimpleDateFormat("dd/MM/yyyy")
            // For example, "25/12/2021" becomes "2021-12-25"; unlike in reformatDate, a
            // ParseException reaches the caller.
            val oldDate = formatter.parse(dateString)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            return sdf.format(oldDate)

        }


        /**
         * The target pattern comes before the source pattern, and any failure returns an empty
         * string.
         */
        fun reformatDate(date : String ,  toFormat : String , fromFormat : String): String {
            return try {
                val formatter =  SimpleDateFormat(fromFormat)
                val oldDate = formatter.parse(date)
                val sdf = SimpleDateFormat(toFormat)
                sdf.format(oldDate)
            } catch (e : Exception){
                e.printStackTrace()
                ""
            }
        }

        fun decodeContentImage(contentImage: PageContentDataResponse.ContentImage) : Bitmap? {
            // A null base64 field gives null, and BitmapFactory also returns null when the bytes
            // are not a decodable image.
            return contentImage.base64?.let { base64 ->
                val imageByte = Base64.decode(base64,Base64.DEFAULT)
                BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size);
            }
        }
    }

}
