/*
 * Wraps one guest's contact details under a single customer field.
 */
package com.brinerio.models

data class GuestUserDetails(
       var customer : GuestDetails
)
