/*
 * Runs a dialog in which the user logs symptoms. It shows known symptom labels from master data,
 * the entries already logged (notifications) with a delete button each, and a text field for a new
 * symptom. onViewCreated gets the view model, starts both fetches and observes their LiveData;
 * handleActivityMasterData and handleNotifications then build the two RecyclerViews from the
 * results. Tapping a known label and typing a new symptom both go through submitSymptom, which
 * calls markActivity. Deleting a logged entry passes that entry's id to deleteSymptom.
 */
package com.brirotro.sdk.casehome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.velvinex.life.ViewIds
import com.velvinex.life.viewmodel.LogSymptomsViewModel
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.ActivityEventType
import com.brinerio.models.ActivityMasterData
import com.brinerio.models.ActivityType
import com.brinerio.models.CaseActivityEventMaster
import com.brinerio.models.Notification
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.result.ApiResult
import com.brirotro.sdk.callbacks.SettingsHelper
import com.brirotro.sdk.common.RequestScope
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import vigo.life.android.R

@AndroidEntryPoint
class LogSymptomsFragment : HiltDialogFragment() {
    private lateinit var logSymptomsViewModel: LogSymptomsViewModel
    private val TAG = LogSymptomsFragment::class.java.simpleName
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.log_symptoms_fragment, container, false)
    }

    /**
     * The window size is set in onStart, when the dialog and its window exist. This makes the
     * dialog full width with a height that wraps its content; the safe calls skip this if there is
     * no dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventsUtils.sendInsightEvent("LandedOnAddSymptomsScreen")

        AppLogUtilities.logI("$TAG Open log symptoms dialog.")

        // The view model is scoped to this fragment, so it outlives the view across configuration
        // changes.
        logSymptomsViewModel = ViewModelProvider(this).get(LogSymptomsViewModel::class.java)
        val requestScope = RequestScope
        // Starting the fetch before observing loses nothing, because LiveData delivers its latest
        // value to an observer once that observer is active.
        logSymptomsViewModel.fetchActivityMasterData(requestScope)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so the
        // requireView calls in the handlers only run while a view exists.
        logSymptomsViewModel.activityMasterData.observe(viewLifecycleOwner, Observer { result ->
            handleActivityMasterData(result)
        })

        logSymptomsViewModel.fetchAllSupportDetails(requestScope)
        logSymptomsViewModel.notifications.observe(viewLifecycleOwner, Observer { result ->
            handleNotifications(result)
        })

        // If the layout has no add button, no listener is attached and new symptoms cannot be
        // typed in.
        val button: Button? = requireView().findViewById<AppCompatButton?>(ViewIds.Ids.add_sym_btn)
        button?.setOnClickListener { onAddSymptomClicked(it) }
    }

    /**
     * Loading shows progress, Success hides it and builds the logged-entries list, and Failure
     * only hides it. Any other state is ignored.
     */
    private fun handleNotifications(result: ApiResult<List<Notification>>) {
        when (result) {
            is ApiResult.Loading -> {
                SettingsHelper.showProgress(context, false)
            }

            is ApiResult.Success -> {
                SettingsHelper.hideProgress()
                // Each Success installs a new layout manager and adapter, so the list is replaced
                // as a whole rather than updated in place.
                val layoutManager1 = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(ViewIds.Ids.selected_symptoms_list)
                    .layoutManager = layoutManager1
                requireView().findViewById<RecyclerView>(ViewIds.Ids.selected_symptoms_list)
                    .adapter = NotificationAdapter(
                    requireContext(),
                    result.data,
                    object : OnSymptomClickListener {
                        override fun onSymptomClicked(id: String) {
                            // The notification's id is what identifies the symptom to delete.
                            logSymptomsViewModel.deleteSymptom(id)
                        }
                    })
            }
            is ApiResult.Failure -> {
                SettingsHelper.hideProgress()
            }
            else -> {}
        }
    }

    private fun onAddSymptomClicked(it: View?) {
        // The !! throws if the view or the edit text is missing, or if its text is null.
        val text = view?.findViewById<AppCompatEditText?>(ViewIds.Ids.add_sym_et)?.text!!
        // Only empty text is rejected, so whitespace such as "  " is still submitted as a symptom.
        if (text.isNotEmpty()) {
            Timber.v("No problem")
            val symptomName = requireView().findViewById<AppCompatEditText>(ViewIds.Ids.add_sym_et).text.toString()
            submitSymptom(symptomName)

            // Clearing the field after submitting stops a second tap from sending the same text
            // again.
            requireView().findViewById<AppCompatEditText>(ViewIds.Ids.add_sym_et).text?.clear()

            // "new" here, as opposed to "existing" in LogSymptomsAdapter, lets analytics tell
            // typed symptoms apart from chosen ones.
            EventsUtils.sendEventWithTwoKeyValues(
                "UserAddedNewSymptoms", "symptomType", "new",
                "symptomName", symptomName
            )
        }
    }

    /**
     * Wraps the name in a one-element list: a single ActivityType with kind "EVENT", the given
     * name and the current epoch milliseconds.
     */
    private fun submitSymptom(n: String) {
        val activityTypeArrayList = ArrayList<ActivityType>()
        activityTypeArrayList.add(
            ActivityType(
                "EVENT",
                n,
                System.currentTimeMillis()
            )
        )
        logSymptomsViewModel.markActivity(ActivityEventType(activityTypeArrayList))
    }

    /**
     * result is nullable; a null value matches no is branch and is logged by the else branch.
     */
    private fun handleActivityMasterData(result: ApiResult<ActivityMasterData>?) {
        when (result) {
            is ApiResult.Loading -> {
            }

            is ApiResult.Success -> {
                // The flexbox layout flows the labels left to right, wrapping into centred rows.
                val layoutManager = FlexboxLayoutManager(context)
                layoutManager.flexDirection = FlexDirection.ROW
                layoutManager.justifyContent = JustifyContent.CENTER
                layoutManager.alignItems = AlignItems.CENTER
                requireView().findViewById<RecyclerView>(ViewIds.Ids.symptoms_list).layoutManager = layoutManager

                requireView().findViewById<RecyclerView>(ViewIds.Ids.symptoms_list)
                    .adapter = LogSymptomsAdapter(
                    requireContext(),
                    result.data.caseActivityEventMasters,
                    object : OnEventClickListener {
                        override fun onEventClicked(caseActivityEventMaster: CaseActivityEventMaster) {
                            // Tapping a known label submits it through the same path as a typed
                            // symptom, but with no analytics event here because the adapter has
                            // already sent one.
                            submitSymptom(caseActivityEventMaster.label)
                        }
                    })
            }
            is ApiResult.Failure -> {}
            else -> {
                AppLogUtilities.logI("$TAG userActivitiesMasterData result $result ")
                Timber.i("userActivitiesMasterData result %s", result)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * LogSymptomsAdapter calls this listener with the tapped master entry.
     */
    interface OnEventClickListener {
        fun onEventClicked(caseActivityEventMaster: CaseActivityEventMaster)
    }

    /**
     * NotificationAdapter calls this listener with the id of the entry whose close button was
     * pressed.
     */
    interface OnSymptomClickListener {
        fun onSymptomClicked(id: String)
    }
}
