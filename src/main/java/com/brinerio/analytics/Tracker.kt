/*
 * Defines the analytics backend contract and a process-wide tracker that fans each event and
 * user-property update out to Amplitude and then Firebase. getTracker builds the composite lazily
 * under a lock on the Tracker class, and building it constructs both backends, each of which
 * pushes user properties at once. buildUserProperties assembles the shared user-property JSON from
 * stored preferences, remote config and the device; each backend reads it in its own
 * setUserProperties. forceInitialize and TestAccess replace the stored instance.
 */
package com.brinerio.analytics

import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.DeviceUtils
import com.brinerio.utils.RemoteConfig
import com.brinerio.utils.UserUtils
import org.json.JSONObject

abstract class Tracker protected constructor() {
    abstract fun sendEvent(insight: Insight)
    abstract fun setUserProperties()
    /**
     * Recomputed from UserUtils on every read, so it follows the current user rather than the one
     * present at construction.
     */
    val hashedUserId: String?
        get() = UserUtils.getUniqueId()

    fun forceInitialize() {
        // Clearing the instance first makes getTracker build new Amplitude and Firebase instances,
        // which rerun their initialization and push user properties again.
        tracker = null
        getTracker()
    }

    object TestAccess {
        /**
         * Replaces the stored instance; passing null forces a rebuild on the next getTracker call.
         */
        fun setForTest(tracker: Tracker?) {
            Companion.tracker = tracker
        }
    }

    companion object {
        private var tracker: Tracker? = null

        @JvmStatic
        fun getTracker(): Tracker? {
            synchronized(Tracker::class.java) {
                // Checked under the lock so that concurrent first calls create only one pair of
                // backends.
                if (tracker == null) {
                    tracker = object : Tracker() {
                        // Field order fixes construction order: Amplitude is initialized first,
                        // then Firebase, and events reach them in the same order.
                        private val amplitude = AmplitudeInsights()
                        private val firebase = FirebaseInsights()
                        override fun sendEvent(insight: Insight) {
                            amplitude.sendEvent(insight)
                            firebase.sendEvent(insight)
                        }

                        override fun setUserProperties() {
                            amplitude.setUserProperties()
                            firebase.setUserProperties()
                        }
                    }
                }
            }
            return tracker
        }

        /**
         * An exception partway through is logged and the properties gathered so far are returned,
         * rather than an empty object.
         */
        fun buildUserProperties(): JSONObject {
            val jsonObject = JSONObject()
            try {
                //adding case specific info
                val activeCustomerCase: CaseInititaliseResponse? = SharedPrefs.get(
                        AppKeys.ACTIVE_CASE)
                if (activeCustomerCase != null) {
                    jsonObject.put("activeCaseId", activeCustomerCase.id)
                    jsonObject.put("activeCaseNumber", activeCustomerCase.caseNumber)
                    // When RemoteConfig.getInstance() is null the value is null, and
                    // JSONObject.put with a null value leaves the key out.
                    jsonObject.put("CaseStatusDuration",
                            RemoteConfig.getInstance()?.getLong(
                            "case_status_event_duration"))
                    jsonObject.put("LeadStatusMonitorDuration",
                            RemoteConfig.getInstance()?.getLong(
                            "lead_status_monitor_duration"))
                    jsonObject.put("BatteryStatusMonitorDuration",
                            RemoteConfig.getInstance()?.getLong(
                            "battery_status_monitor_duration"))
                    jsonObject.put("BulkLeadStatusMonitorDuration",
                            RemoteConfig.getInstance()?.getLong(
                            "bulk_lead_status_monitor_duration"))
                    jsonObject.put("IngestionConfigurationCommonFrequency",
                            RemoteConfig.getInstance()?.getLong(
                            "ingestion_configuration_common_frequency"))
                    jsonObject.put("IngestionConfigurationCrucialFrequency",
                            RemoteConfig.getInstance()?.getLong(
                            "ingestion_configuration_crucial_frequency"))
                }

                //adding customer info
                val customerInfo: Customer? = SharedPrefs.get(
                        AppKeys.CUSTOMER_INFO)
                // Without stored customer info patientId is absent, while patchId below is still
                // attempted.
                if (customerInfo != null) jsonObject.put("patientId", customerInfo.patientId)

                //adding patch id
                jsonObject.put("patchId", DeviceUtils.currentPatchId)
            } catch (ex: Exception) {
                ex.printStackTrace()
                AppLogUtilities.logE("Tracker - buildUserProperties ${ex.printStackTrace()}")
            }
            return jsonObject
        }
    }
}
