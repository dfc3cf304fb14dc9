package com.velvinex.life.ui.countrypicker

import android.content.Context
import android.os.Parcelable
import java.util.Locale
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Country(var code: String?, var name: String?, var dialCode: String?, var flag: Int, var currency:String?) : Parcelable {
    // Looks up the "flag_<code>" drawable when no flag has been set yet.
    fun resolveFlag(context: Context) {
        if (flag == -1) {
            try {
                val resources = context.resources
                // Locale.ENGLISH keeps the lowercasing independent of the device locale. A missing
                // drawable yields 0, not -1, so later calls skip the lookup.
                flag = resources.getIdentifier("flag_" + code!!.lowercase(Locale.ENGLISH),
                        "drawable", context.packageName)
            } catch (e: Exception) {
                e.printStackTrace()
                // A null code ends up here; keeping -1 lets a later call retry.
                flag = -1
            }
        }
    }
}
