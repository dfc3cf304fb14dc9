/*
 * Fills the home header with the patient's name, read from shared preferences each time the view
 * is created. Customer info takes priority. Guest details are used only when there is no customer
 * and no active case is stored. In every other case the name view keeps whatever the layout gives
 * it. The inflated binding is kept in _binding and read through binding.
 */
package com.brirotro.sdk.casehome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.GuestDetails
import com.brirotro.sdk.databinding.HomeHeaderFragmentBinding
import com.brirotro.sdk.listener.PermissionFragment

class HeaderFragment : PermissionFragment() {
    private var _binding: HomeHeaderFragmentBinding? = null
    /**
     * The non-null assertion throws if binding is read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // All three values are nullable, and the branch below depends on which of them are
        // present.
        val customer: Customer? = SharedPrefs.get(AppKeys.CUSTOMER_INFO)
        val guestDetails: GuestDetails? = SharedPrefs.get(AppKeys.GUEST_INFO)
        val activeCase: CaseInititaliseResponse? = SharedPrefs.get(AppKeys.ACTIVE_CASE)

        _binding = HomeHeaderFragmentBinding.inflateWithParent(inflater, container, false)

        val view = binding.root

        if (customer != null) {
            // First and last name are joined with one space, so "Ana" and "Ruiz" give "Ana Ruiz".
            binding.patientName.text = customer.firstName + " " + customer.lastName
        } else if (guestDetails != null && activeCase == null) {
            binding.patientName.text = guestDetails.firstName + " " + guestDetails.lastName
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
