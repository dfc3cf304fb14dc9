/*
 * An immutable reduced customer record: first and last names, id and Mobile.
 */
package com.brinerio.models

data class CustomerX(
    val firstName: String,
    val id: String,
    val lastName: String,
    val mobile: Mobile
)
