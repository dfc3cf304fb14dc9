/*
 * Bundles a customer with a message, an access token and an existing flag.
 */
package com.brinerio.models

data class Patient(
    var message: String, var customer: Customer, var accessToken: String,
    var existing: Boolean
)
