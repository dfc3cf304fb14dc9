/*
 * Carries a patient's identifiers, demographics, height, weight and active case between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel form a pair that must
 * stay in step. Fields are written in a fixed order, and createFromParcel reads them back in that
 * same order as constructor arguments. Adding, removing or reordering a field needs the matching
 * change in both places.
 */
package com.brinerio.models

import android.os.Parcel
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
     * Builds a reference that carries only patientId, with every other field null.
     */
    constructor(
        patientId: String
    ) : this(null, null, null, patientId, null, null, null, null, null, null)

    // What the parcelize plugin would generate; its Gradle-only plugin does not run in this build.
    // activeCase is neither Parcelable nor Serializable, so it goes through writeValue.
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(patientId)
        parcel.writeString(gender)
        // A null uhid list is recorded as such, and createStringArrayList then gives back null.
        parcel.writeStringList(uhid)
        parcel.writeString(dob)
        // readParcelable needs HeightData's class loader to rebuild this value on the way back.
        parcel.writeParcelable(height, flags)
        parcel.writeString(weight)
        parcel.writeValue(activeCase)
    }

    companion object CREATOR : Parcelable.Creator<PatientID> {
        /**
         * Each read consumes the next value in the order writeToParcel wrote it.
         */
        override fun createFromParcel(parcel: Parcel) = PatientID(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.createStringArrayList(), parcel.readString(),
            parcel.readParcelable(HeightData::class.java.classLoader), parcel.readString(),
            parcel.readValue(CaseInititaliseResponse::class.java.classLoader) as CaseInititaliseResponse?
        )

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int) = arrayOfNulls<PatientID>(size)
    }
}
