package com.brinerio.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable, so it can be passed between Android components in a Bundle or Intent.
 */
@Parcelize
data class Height(
    val feet: String,
    val inches: String
) : Parcelable
