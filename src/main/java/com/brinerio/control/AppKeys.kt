/*
 * Names every value the app keeps between runs together with its type, so reads and writes go
 * through one key per entry. Plain model values carry their Class; lists and maps carry a Gson
 * TypeToken, because a Class object loses generic arguments. CloudApi writes ACTIVE_CASE,
 * CASE_NUMBER and DEVICES_LIST after server replies, and reads the active case id back for its
 * later calls.
 */
package com.brinerio.control

import com.brinerio.models.CaseDetails
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.Device
import com.brinerio.models.DeviceBatteryStatus
import com.brinerio.models.DeviceHardwareInfo
import com.brinerio.models.GuestDetails
import com.brinerio.models.IngestionConfigParams
import com.brinerio.models.LocalAlarms
import com.brinerio.models.LocalDeviceInfo
import com.brinerio.models.MedicalHistoryDetails
import com.brinerio.models.Patient
import com.brinerio.models.ShowCaseModel
import com.brinerio.models.UserResponse
import com.brirotro.sdk.typedkey.TypedKey
import com.google.gson.reflect.TypeToken

/**
 * The typed keys of the app's preference store; each key names the type of the value kept under it.
 */
object AppKeys {
    /**
     * CloudApi.getActiveCase writes this on a 200 reply and notifyCaseDataSyncComplete overwrites
     * it with the updated case. Its id, or null when nothing is stored, goes with the device, sync
     * and push acknowledgement calls.
     */
    @JvmField val ACTIVE_CASE = TypedKey("ACTIVE_CASE", CaseInititaliseResponse::class.java)
    @JvmField val RECENT_PAST_CASE = TypedKey("RECENT_PAST_CASE", CaseDetails::class.java)
    @JvmField val CUSTOMER_INFO = TypedKey("CUSTOMER_INFO", Customer::class.java)
    @JvmField val GUEST_INFO = TypedKey("GUEST_INFO", GuestDetails::class.java)
    @JvmField val USER_RESPONSE = TypedKey("USER_RESPONSE", UserResponse::class.java)
    @JvmField val PATIENT_RESPONSE = TypedKey("PATIENT_RESPONSE", Patient::class.java)
    @JvmField val MEDICAL_DETAILS = TypedKey("MEDICAL_DETAILS", MedicalHistoryDetails::class.java)
    /**
     * The anonymous TypeToken subclass keeps the full ArrayList<Device> type at runtime, so the
     * Device element type survives erasure.
     */
    @JvmField val DEVICES_LIST = TypedKey("DEVICES_LIST", object : TypeToken<ArrayList<Device>>() {})
    @JvmField val INITIAL_DEVICES_LIST = TypedKey("INITIAL_DEVICES_LIST", object : TypeToken<ArrayList<Device>>() {})
    @JvmField val LOCAL_DEVICE_INFO =
        TypedKey("LOCAL_DEVICE_INFO", object : TypeToken<HashMap<String?, LocalDeviceInfo?>>() {})
    @JvmField val BATTERY_STATUS =
        TypedKey("BATTERY_STATUS", object : TypeToken<HashMap<String?, DeviceBatteryStatus>>() {})
    @JvmField val DEVICE_HW_INFO = TypedKey("DEVICE_HW_INFO", DeviceHardwareInfo::class.java)
    @JvmField val LOCAL_ALARMS = TypedKey("LOCAL_ALARMS", LocalAlarms::class.java)
    @JvmField val SHOW_VIEW = TypedKey("SHOW_VIEW", ShowCaseModel::class.java)
    @JvmField val INGESTION_CONFIGURATION_DETAILS =
        TypedKey("INGESTION_CONFIGURATION_DETAILS", IngestionConfigParams::class.java)
    /**
     * CloudApi stores the case's caseNumber here together with ACTIVE_CASE, so the two agree after
     * each successful fetch.
     */
    @JvmField val CASE_NUMBER = TypedKey("CASE_NUMBER", String::class.java)
    @JvmField val UHID = TypedKey("UHID", String::class.java)
    @JvmField val UNIQUE_ID = TypedKey("UNIQUE_ID", String::class.java)
    @JvmField val TOKEN = TypedKey("TOKEN", String::class.java)
    @JvmField val FCM_ID = TypedKey("FCM_ID", String::class.java)
    @JvmField val COUNTRY_CODE = TypedKey("COUNTRY_CODE", String::class.java)
    @JvmField val APP_VERSION = TypedKey("APP_VERSION", String::class.java)
    /**
     * javaObjectType gives the boxed java.lang.Boolean class. Boolean::class.java would be the
     * primitive boolean class, which cannot describe a missing value.
     */
    @JvmField val IS_FROM_REPLACE_DEVICE = TypedKey("IS_FROM_REPLACE_DEVICE", Boolean::class.javaObjectType)
    @JvmField val IS_FIRST_TIME_AFTER_BOOT = TypedKey("IS_FIRST_TIME_AFTER_BOOT", Boolean::class.javaObjectType)
    @JvmField val AFTER_REPORT_REVIEW_PDF_DISMISS_MSG =
        TypedKey("AFTER_REPORT_REVIEW_PDF_DISMISS_MSG", Boolean::class.javaObjectType)
    @JvmField val LAST_LEAD_HEALTH_STATUS = TypedKey("LAST_LEAD_HEALTH_STATUS", Boolean::class.javaObjectType)
}
