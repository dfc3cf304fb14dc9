/*
 * Builds a help screen with a carousel of video items on top and a searchable FAQ list below. When
 * the view is created it asks a fragment-scoped PatientEducationViewModel for two content sets,
 * both tagged with a country code from CountryContentProvider, and observes carouselResult and
 * faqResult separately. Each result drives one shared loading indicator and, on success, fills its
 * RecyclerView. FAQ items are also copied into questionList, which the search button filters by a
 * case-insensitive match on the question text. View references are valid only between onCreateView
 * and onDestroyView.
 */
package com.velvinex.life.home.help

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds
import com.velvinex.life.viewmodel.PatientEducationViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.EducationCarouselModel
import com.brinerio.models.PageContentType
import com.brinerio.models.QuesAndAns
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.databinding.FragmentHelpBinding
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.hilt2.BaseHiltFragment
import com.brirotro.sdk.hilt2.FaqAdapter
import com.brirotro.sdk.hilt2.VideoListAdapter
import com.brirotro.sdk.util4.CountryContentProvider
import dagger.hilt.android.AndroidEntryPoint
import vigo.life.android.R

@AndroidEntryPoint
class HelpFragment : BaseHiltFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading getBinding outside that window
     * throws.
     */
    private var binding: FragmentHelpBinding? = null
    /**
     * Unfiltered FAQ items that search filters; filled on each FAQ Success and emptied when the
     * view is destroyed.
     */
    private var questionList: ArrayList<QuesAndAns>? = arrayListOf<QuesAndAns>()
    private val getBinding: FragmentHelpBinding
        get() = binding!!
    private val tag = HelpFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHelpBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so that a Success delivered to the next view's observer starts from an empty
        // list rather than adding to old items.
        questionList?.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding.toolbarLayout.findViewById<TextView>(ViewIds.Ids.tvTitle).text = getString(R.string.help)
        requireView().findViewById<TextView>(ViewIds.Ids.tvNoData).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.Ids.llEmpty).visibility = View.GONE
        EventsUtils.sendInsightEvent("LandedOnHelpScreen")

        requireView().findViewById<FrameLayout>(ViewIds.Ids.flSearch)
            .setOnClickListener { onSearchClick() }
        // Scoped to this fragment, so both loads and both observers below share one instance.
        val patientEducationViewModel =
            ViewModelProvider(this)[PatientEducationViewModel::class.java]
        // Help feature with empty contentType and category and isFAQ false; its results are
        // handled below as carousel items.
        patientEducationViewModel.loadContent(
            PageContentType(
                contentType = "",
                feature = "Help",
                category = "",
                country = CountryContentProvider.getCountryCode(
                    activity?.applicationContext!!, getString(R.string.default_country)
                )
            ), isFAQ = false, isContactUs = false
        )
        patientEducationViewModel.carouselResult.observe(viewLifecycleOwner) { result ->
            handleTopViewResult(result)
        }
        // Second load differs in contentType TEXT, feature FAQ and isFAQ true; its results arrive
        // on faqResult.
        patientEducationViewModel.loadContent(
            PageContentType(
                contentType = "TEXT",
                feature = "FAQ",
                category = "",
                country = CountryContentProvider.getCountryCode(
                    activity?.applicationContext!!, getString(R.string.default_country)
                )
            ), isFAQ = true, isContactUs = false
        )
        patientEducationViewModel.faqResult.observe(viewLifecycleOwner) { result ->
            handleFaqResult(result)
        }
    }

    /**
     * Loading shows the indicator; Success stores and displays the questions; Failure only logs,
     * leaving the list as it was. The indicator is shared with handleTopViewResult, so whichever
     * handler reaches Success or Failure first dismisses it.
     */
    private fun handleFaqResult(result: ApiResult<ArrayList<QuesAndAns>>) {
        when (result) {
            is ApiResult.Loading -> {
                showLoading(requireActivity())
            }

            is ApiResult.Success -> {
                AppLogUtilities.logI(tag + " pageContentData success")
                hideLoading()
                questionList?.addAll(result.data)
                showQuestions(result.data)
            }

            is ApiResult.Failure -> {
                AppLogUtilities.logI(tag + " pageContentData failed and error message " + result.message)
                hideLoading()
            }
        }
    }

    private fun handleTopViewResult(result: ApiResult<ArrayList<EducationCarouselModel>>) {
        when (result) {
            is ApiResult.Loading -> {
                showLoading(requireActivity())
            }

            is ApiResult.Success -> {
                AppLogUtilities.logI(tag + " pageContentDataTopView success")
                hideLoading()
                // The adapter gets the application context, not the activity.
                val adapter = VideoListAdapter(requireContext().applicationContext, result.data)
                // rvTopView is looked up inside topViewContainer, not from the root view.
                requireView().findViewById<View>(ViewIds.Ids.topViewContainer)
                    .findViewById<RecyclerView>(ViewIds.Ids.rvTopView).adapter = adapter
            }

            is ApiResult.Failure -> {
                AppLogUtilities.logI(tag + " pageContentDataTopView failed and error message " + result.message)
                hideLoading()
            }
        }
    }

    private fun showLoading(context: Context) {
        SettingsHelper.showLoading(context, false)
    }

    private fun hideLoading() {
        SettingsHelper.dismissLoading()
    }

    /**
     * Installs a vertical linear layout, a divider between rows and a FaqAdapter over the given
     * list.
     */
    private fun showQuestions(result: ArrayList<QuesAndAns>) {
        requireView().findViewById<RecyclerView>(ViewIds.Ids.rvQuestions).layoutManager =
            LinearLayoutManager(activity)
        val decoration = DividerItemDecoration(
            requireView().findViewById<RecyclerView>(ViewIds.Ids.rvQuestions).context, LinearLayout.VERTICAL
        )
        requireView().findViewById<RecyclerView>(ViewIds.Ids.rvQuestions).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(ViewIds.Ids.rvQuestions).adapter = FaqAdapter(result)
    }

    /**
     * Filtering runs only when flSearch is tapped, using the current etSearch text, not as the
     * user types.
     */
    private fun onSearchClick() {
        filterQuestions(requireView().findViewById<EditText>(ViewIds.Ids.etSearch).text.toString())
    }

    /**
     * An empty query matches every item, since contains("") is true, which restores the full list.
     * Example: "pay" matches "Payment options?" because case is ignored. Every stored item must
     * have a non-null question, or the !! throws.
     */
    private fun filterQuestions(query: String) {
        val filteredList = ArrayList<QuesAndAns>()
        for (item in questionList!!) {
            val question = item.question!!
            if (question.contains(query, ignoreCase = true)) {
                filteredList.add(item)
            }
        }
        // Only the layout manager and adapter are replaced; no divider is added here.
        requireView().findViewById<RecyclerView>(ViewIds.Ids.rvQuestions).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.Ids.rvQuestions).adapter =
            FaqAdapter(filteredList)
    }
}
