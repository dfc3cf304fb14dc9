/*
 * Plain value holder of four read-only strings, with data-class equality and copy.
 */
package com.brinerio.models

data class CaseActivityEventMaster(
    val description: String,
    val id: String,
    val label: String,
    val platformPartner: String
)
