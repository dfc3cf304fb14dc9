/*
 * Value holder for one chosen option's id, compared by value.
 */
package com.brinerio.models

data class SelectedOption(
    val id: String
)
