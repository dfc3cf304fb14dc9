/*
 * Data holder for a mutable flag giving the ECG lead-on state.
 */
package com.brinerio.models

data class EcgLeadStatus(
    var isLeadOn: Boolean
)
