/*
 * Immutable data pair of a package id and its name.
 */
package com.brinerio.models

data class Package(val id: String, val name: String)
