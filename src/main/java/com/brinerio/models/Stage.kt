/*
 * Mutable stage label with its start time, both kept as strings.
 */
package com.brinerio.models

data class Stage(
    var stage: String,
    var startTime: String
)
