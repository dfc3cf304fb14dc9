/*
 * Pairs an icon resource id with a label for one menu row.
 */
package com.brirotro.sdk.ui

data class MenuItem(val image: Int, val text: String) {
    override fun toString(): String = "MenuItemsViewModel(image=$image, text=$text)"
}
