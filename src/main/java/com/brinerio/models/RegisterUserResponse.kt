/*
 * Carries the result of a user registration: an access token, profile and role fields, a
 * CustomerTemp record and two optional mobile numbers.
 */
package com.brinerio.models

data class RegisterUserResponse(
    var message: String,
    var existing: Boolean,
    var accessToken: String,
    var hotspotDemoUrl: String,
    var email: String,
    var firstName: String,
    var lastName: String,
    var gender: String,
    var dob: String,
    var role: String,
    val customerTemp: CustomerTemp,
    var mobileNumber: MobileNumber?,

    var mobile: MobileNumber?
)
