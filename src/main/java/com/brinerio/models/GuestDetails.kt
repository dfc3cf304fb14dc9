/*
 * Mutable guest contact fields; the mobile number may be null when absent.
 */
package com.brinerio.models

data class GuestDetails(
        var firstName : String,
        var lastName : String,
        var email: String,
        var mobile: MobileNumber?
)
