package com.brirotro.sdk.navigation

/**
 * A screen that handles the back key itself; true when it consumed the press.
 */
interface BackPressHandler {
    /**
     * False means this screen did not consume the press.
     */
    fun handleBackPress(): Boolean
}
