package com.brirotro.sdk.listener

import com.velvinex.life.ui.countrypicker.Country

/**
 * Told which country the user picked in CountryPickerView.
 */
interface CountryPickerListener {
    /**
     * country may be null, and implementations have to handle that.
     */
    fun onCountryPicked(country: Country?)
}
