package com.velvinex.life.login.view

import com.velvinex.life.ui.countrypicker.Country

/**
 * Base of LoginScreen: the Hilt-injected activity (Hilt_LoginScreen, itself a BaseActivity) that
 * also takes the country chosen in the country picker.
 */
abstract class BaseAppListScreen : Hilt_LoginScreen() {

    /**
     * LoginScreen stores or applies the country the picker returns.
     */
    abstract fun setSelectedCountry(country: Country)
}
