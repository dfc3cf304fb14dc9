/*
 * Pairs a sample record with an optional sent-at timestamp; both fields are mutable.
 */
package com.brirotro.sdk.database

data class VV330PatchData(
    var vitalData: SampleRecord,
    var sentAt: Long?
)
