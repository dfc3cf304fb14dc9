/*
 * Editable subset of an account profile in which only mobile may be null.
 */
package com.brinerio.models

data class UserDetail(
    var id: String,
    var email: String,
    var firstName: String,
    var lastName: String,
    var mobile: MobileNumber?
    )
