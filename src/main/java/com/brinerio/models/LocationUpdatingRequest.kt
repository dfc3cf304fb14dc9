/*
 * Wraps a single nullable location string; no other fields are carried.
 */
package com.brinerio.models

data class LocationUpdatingRequest(
    var location: String?
)
