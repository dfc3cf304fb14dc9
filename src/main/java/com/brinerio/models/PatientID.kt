package com.brinerio.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PatientID(
    var id: String?,
    var firstName: String?,
    var lastName: String?,
    var patientId: String?,
    var gender: String?,
    val uhid: List<String>?,
    var dob: String?,
    var height: HeightData?,
    var weight: String?,
    val activeCase: CaseInititaliseResponse?
) : Parcelable {
    /**
     * Only patientId is set; every other field, including uhid and activeCase, is null until
     * assigned.
     */
    constructor(
        patientId: String
    ) : this(null, null, null, patientId, null, null, null, null, null, null)
}
