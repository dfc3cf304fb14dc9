/*
 * Wraps a list of selected layout pairs; nothing stops repeated layout names.
 */
package com.brinerio.models

data class LayoutOccupancy (
    val layout: List<HospitalSelectedLayout>
)
