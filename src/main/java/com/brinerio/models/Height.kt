package com.brinerio.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable, so it can be passed between Android components in a Bundle or Intent.
 */
@Parcelize
data class Height(
    val feet: String,
    val inches: String
) : Parcelable {
    // What the parcelize plugin would generate; its Gradle-only plugin does not run in this build.
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feet)
        parcel.writeString(inches)
    }

    companion object CREATOR : Parcelable.Creator<Height> {
        override fun createFromParcel(parcel: Parcel) = Height(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Height>(size)
    }
}
