package com.brirotro.sdk.ui

/**
 * Receives the menu row the user taps in MenuAdapter.
 */
interface MenuItemClickListener {
    /**
     * data is the MenuItem behind the tapped row.
     */
    fun onMenuItemClick(data: MenuItem)
}
