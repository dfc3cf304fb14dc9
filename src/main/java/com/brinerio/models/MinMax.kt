/*
 * Holds a minimum and a maximum, both kept as mutable strings.
 */
package com.brinerio.models

data class MinMax (

        var min: String,
        var max: String
)
