package com.brirotro.sdk.countrypicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.brirotro.sdk.listener.CountryPickerListener
import com.velvinex.life.ui.countrypicker.Country
import com.velvinex.life.ui.countrypicker.CountryPickerView

/**
 * Full-screen country list opened from the login screen. The picked country goes to the hosting
 * activity's Listener, then the picker leaves the back stack.
 */
class CountryPickerFragment : Fragment() {

    interface Listener {
        fun setSelectedCountry(country: Country)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The picker view is built in code, so no layout is inflated.
        val pickerView = CountryPickerView(requireContext())
        pickerView.onCountryPickerListener = object : CountryPickerListener {
            override fun onCountryPicked(country: Country?) {
                // The cast throws if the hosting activity does not implement Listener. A null
                // country skips the listener, but the picker still closes.
                country?.let { (requireActivity() as Listener).setSelectedCountry(it) }
                // popBackStack is asynchronous, so the picker leaves on the manager's next pass,
                // not inside this call.
                parentFragmentManager.popBackStack()
            }
        }
        return pickerView
    }
}
