/*
 * Pairs one layout name with a single chosen value, immutably.
 */
package com.brinerio.models

data class HospitalSelectedLayout (
    val layoutName: String,
    val layoutValue: String
)
