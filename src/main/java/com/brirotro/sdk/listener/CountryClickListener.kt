package com.brirotro.sdk.listener

import com.velvinex.life.ui.countrypicker.Country

/**
 * Told which country row was tapped in the country list.
 */
interface CountryClickListener {
    /**
     * country may be null, and implementations have to handle that.
     */
    fun onCountryClick(country: Country?)
}
