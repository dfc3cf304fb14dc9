/*
 * Builds the home screen by placing three child fragments in their containers and filling a
 * horizontal education carousel from PatientEducationViewModel, whose result it observes. On each
 * resume it reads the stored active case. If that case's stage allows device pairing and location
 * permissions are missing, it asks for them through PermissionRequester. A full grant leads to a
 * Bluetooth and location check on the host activity, and any denial opens the app settings. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package com.velvinex.life.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peel.prefs.SharedPrefs
import com.velvinex.life.common.BaseActivity
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.onboarding.view.ConnectPatchActivity
import com.velvinex.life.utils.PermissionRequester
import com.velvinex.life.viewmodel.PatientEducationViewModel
import com.velvinex.life.ViewIds
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.RxBus
import com.brinerio.models.ActiveCaseStage
import com.brinerio.models.BluetoothState
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.EducationCarouselModel
import com.brinerio.models.PageContentType
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.Util
import com.brirotro.sdk.casehome.BaseFragment
import com.brirotro.sdk.casehome.CaseMonitorFragment
import com.brirotro.sdk.casehome.EducationCarouselAdapter
import com.brirotro.sdk.casehome.HeaderFragment
import com.brirotro.sdk.util4.CountryContentProvider
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.databinding.HomeFragmentBinding
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import java.util.TimeZone
import vigo.life.android.R

@AndroidEntryPoint
class HomeFragment : BaseFragment() {

    /**
     * Created once with the fragment; requestPermissions supplies its permissions, rationale and
     * result callback each time it runs.
     */
    private val viewModel: PermissionRequester = PermissionRequester.create(this)
    /**
     * Set only in the all-granted branch of the permission callback.
     */
    private var permissionGranted: Boolean = false
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws outside that window.
     */
    private var binding: HomeFragmentBinding? = null

    private fun requestPermissions() {
        viewModel.addPermissions(*getRequiredPermissions())
            .setDescription(getPermissionRationale())
            .setResultCallback { result ->
                val granted = result.values.all { it }
                if (granted) {
                    Timber.v("askPermission")
                    AppLogUtilities.logI("$tag askPermission ")
                    permissionGranted = true
                    // The Bluetooth and location check runs only after a full grant.
                    retryBluetoothCheck()

                } else {
                    // Any single denial takes this branch.
                    openAppSettings()
                }
            }

    }

    private val tag = HomeFragment::class.java.simpleName
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        val view = getBinding().root
        AppLogUtilities.logI("$tag Time Zone " + TimeZone.getDefault().id)
        Timber.v("Time Zone %s", TimeZone.getDefault().id)
        // Children are placed through childFragmentManager, so they are owned by this fragment
        // and replace whatever already occupies those container ids.
        replaceFragment(HeaderFragment(), R.id.header_fragment)
        replaceFragment(EcgRenderingScreen(), R.id.ecg_fragment)
        replaceFragment(CaseMonitorFragment(), R.id.monitoring_fragment)
        // The carousel list is nested in contentLayout and found by id rather than through a
        // binding field.
        val recyclerview = binding!!.contentLayout.findViewById<RecyclerView>(ViewIds.id.content_view)
        recyclerview.layoutManager =
            LinearLayoutManager(requireContext().applicationContext, LinearLayoutManager.HORIZONTAL, false)
        val pageList = ViewModelProvider(this)[PatientEducationViewModel::class.java]
        // The request carries the country code that CountryContentProvider returns for the
        // application context, with the default_country string passed alongside.
        pageList.loadContent(
            PageContentType("", "PatientEducation", "Carousel", CountryContentProvider.getCountryCode(activity?.applicationContext!!,getString(R.string.default_country))),
            false,
            false
        )

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // handleEducationState never runs while binding is null.
        pageList.carouselResult.observe(viewLifecycleOwner) { result ->
            handleEducationState(result)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // With no stored active case, or a stage value ActiveCaseStage does not know, nothing is
        // requested.
        val initResponse = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)
        if (initResponse != null) {
            // Matches the stored stage against each enum value; no match gives null, and
            // null?.canPairToDevice() == true evaluates to false.
            val type = ActiveCaseStage.values().firstOrNull { it.value == initResponse.stage }
            when {
                type?.canPairToDevice() == true -> {
                    // Asks only when location permissions are missing, so a later resume with
                    // permissions in place requests nothing.
                    if (!hasLocationPermissions() ) {
                        requestPermissions()
                    }
                }
            }

        }
    }

    private fun retryBluetoothCheck() {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        var activity:BaseActivity = requireActivity() as BaseActivity
        if(requireActivity() is ConnectPatchActivity){
            activity = requireActivity() as ConnectPatchActivity
        }else if(requireActivity() is DashBoardScreen){
            activity = requireActivity() as DashBoardScreen
        }
        // If BLE is ready and location is on, the sensor service is stopped; if BLE is ready and
        // location is off, location settings are requested; if BLE is not ready, a
        // BluetoothState(false) event goes out on RxBus.
        if(activity.isBleReady()){
            if(!Util.isLocationEnable(requireActivity())){
                requestLocationSettings()
            }else{
                activity.stopSensorService()
            }
        }else{
            RxBus.publish(BluetoothState(false))
        }
    }
    private fun getBinding() = binding!!

    private fun replaceFragment(fragment: Fragment, id: Int) {
        // Uses this fragment's child fragment manager, so the children follow its lifecycle.
        val fragmentManager = childFragmentManager
        Timber.v(tag + " backStackEntryCount %s ", fragmentManager?.backStackEntryCount)
        AppLogUtilities.logI(
            "$tag backStackEntryCount " + fragmentManager?.backStackEntryCount + " "
        )
        val transaction =
            childFragmentManager.beginTransaction()
        // Replacing removes whatever fragment already sits in the container id.
        transaction?.replace(id, fragment)

        // commit schedules the transaction, so the child fragment attaches after onCreateView
        // returns, not during it.
        transaction?.commit()
    }
    private fun handleEducationState(state: ApiResult<ArrayList<EducationCarouselModel>>) {
        when (state) {
            is ApiResult.Loading -> {
                // While the carousel is loading, location service setup runs against the host
                // activity.
                this.configureLocationService(this.requireActivity())

            }
            is ApiResult.Success -> {
                // Success and failure both clear the permission state; only success also installs
                // an adapter.
                clearPermissionState()
                // Each success builds a new adapter and replaces the one already on the list.
                val adapter = EducationCarouselAdapter(requireContext().applicationContext, state.data as ArrayList<EducationCarouselModel>)
                getBinding().contentLayout.findViewById<RecyclerView>(ViewIds.id.content_view).adapter = adapter
            }
            is ApiResult.Failure -> {
                clearPermissionState()

            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent each time the view is created, so a recreated view sends the event again.
        EventsUtils.sendInsightEvent("LandedOnDashboardScreen")
    }
}
