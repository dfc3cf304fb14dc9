package com.brinerio.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Same shape as Height; the two types are not interchangeable despite matching fields.
 */
@Parcelize
data class HeightData(val feet: String, val inches: String) : Parcelable
