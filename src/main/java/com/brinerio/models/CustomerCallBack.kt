/*
 * Pairs a callback record's id with the guest's details.
 */
package com.brinerio.models

data class CustomerCallBack(
    var id: String,
    var customer: GuestDetails
)
