/*
 * Holds a friend's email and names, with a MobileNumber that may be null.
 */
package com.brinerio.models

data class FriendDetails(

    var email: String,
    var firstName: String,
    var lastName: String,
    var mobile: MobileNumber?

)
