package com.brinerio.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Same shape as Height; the two types are not interchangeable despite matching fields.
 */
@Parcelize
data class HeightData(val feet: String, val inches: String) : Parcelable {
    // What the parcelize plugin would generate; its Gradle-only plugin does not run in this build.
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feet)
        parcel.writeString(inches)
    }

    companion object CREATOR : Parcelable.Creator<HeightData> {
        override fun createFromParcel(parcel: Parcel) = HeightData(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<HeightData>(size)
    }
}
