/*
 * Gathers shared app helpers in one singleton: country lookup, rounding and Celsius conversion,
 * dialog and animation setup, default alarm thresholds, cached typefaces, service checks, and
 * session reset and restart. getCountryCode chains the stored preference, then SIM, network and
 * locale display names. detectCountry chains SIM, network, a system property and the configuration
 * locale, then maps the code through findCountryByIso. The resources field, read by showAlert, and
 * typefaceCache, filled by loadTypeface, keep state between calls. resetData wipes AlertManager's
 * list, stored session keys and ECG rows, and restartApp relaunches the splash screen before
 * exiting the process.
 */
package com.brirotro.sdk.util4

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.peel.prefs.SharedPrefs
import com.velvinex.life.ui.countrypicker.Country
import com.velvinex.life.ui.countrypicker.CountryPickerView
import com.velvinex.life.ui.view.SplashScreen
import com.velvinex.life.utils.ApplicationObserver
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brinerio.models.BPMinMax
import com.brinerio.models.BPSetting
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.ECGSetting
import com.brinerio.models.LastUpdatedVitals
import com.brinerio.models.LocalAlarms
import com.brinerio.models.MinMax
import com.brinerio.models.MonitoringFrequencyOld
import com.brinerio.models.MonitoringTimes
import com.brinerio.models.Settings
import com.brinerio.models.VitalBPSetting
import com.brinerio.models.VitalSetting
import com.brinerio.models.Vitals
import com.brinerio.monitors.EcgPatchDataMonitor
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.country.CountryList

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.Hashtable
import java.util.Locale

import timber.log.Timber

import vigo.life.android.R

object CountryContentProvider {
    private var logTag: String = "VigoLife"
    /**
     * Must be assigned before showAlert runs, otherwise the OK button's text is set to null.
     */
    var resources: Resources? = null
    /**
     * Keyed by asset file name; Hashtable methods are synchronized, and nothing in this object
     * removes entries.
     */
    var typefaceCache: Hashtable<String, Typeface> = Hashtable(4)

    object NotificationChannels {
        const val WIFI_CHANNEL_ID = "cci.rpm.bm.wifi.channel"
        const val FOREGROUND_CHANNEL_ID = "cci.rpm.bm.foreground.channel"
        const val CHANNEL_NAME: String = "Vigo Life"
        const val FOREGROUND_NOTIFICATION_ID: Int = 5375212
    }

    /**
     * Returns the first configured locale's country as an upper-cased display name, not an ISO
     * code; with an English default locale, en-US yields "UNITED STATES". Any exception is printed
     * and gives null.
     */
    private fun detectLocaleCountry(context: Context): String? {
        return try {
            val localeCountry =
                context.resources.configuration.locales.get(0).displayCountry
            Timber.v(logTag, "detectLocaleCountry: $localeCountry")
            // A language-only locale has an empty country, and null lets getCountryCode move on to
            // its default.
            if (localeCountry == "") {
                return null
            }
            localeCountry.uppercase(Locale.ROOT)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Builds a Locale with an empty language and the network ISO code only to get its display
     * name, so "in" becomes "INDIA" with an English default locale. With no network the code is
     * empty, the display name is empty and the result is null.
     */
    private fun detectNetworkCountry(context: Context): String? {
        return try {
            val locManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            Timber.v(logTag, "detectNetworkCountry: ${locManager.networkCountryIso}")
            val locale = Locale("", locManager.networkCountryIso)
            if (locale.displayCountry == "") {
                return null
            }
            locale.displayCountry.uppercase(Locale.ROOT)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Works like detectNetworkCountry but reads the SIM's ISO code; an absent SIM gives an empty
     * code and so null.
     */
    private fun detectSimCountry(context: Context): String? {
        return try {
            val locManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            Timber.v(logTag, "detectSIMCountry: ${locManager.simCountryIso}")
            val locale = Locale("", locManager.simCountryIso)
            if (locale.displayCountry == "") {
                return null
            }
            locale.displayCountry.uppercase(Locale.ROOT)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Reuses the no-internet dialog layout: the image is hidden, the message replaces the status
     * text and the retry button becomes an OK button that only dismisses. Exceptions are printed
     * and not rethrown.
     */
    fun showAlert(thisActivity: Context, alertMsg: String) {
        try {
            val noInternetDialog = createNoInternetDialog(thisActivity)
            noInternetDialog.findViewById<ImageView>(R.id.img_no_internet).visibility = View.GONE
            noInternetDialog.findViewById<TextView>(R.id.deviceConnectedTv).text = alertMsg
            noInternetDialog.findViewById<Button>(R.id.tryAgainButton).apply {
                text = CountryContentProvider.resources?.getString(R.string.btn_ok)
                setOnClickListener {
                    noInternetDialog.dismiss()
                }
            }
            noInternetDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun animateSlideUp(
        view: View,
        context: Context
    ) {
        val slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        view.startAnimation(slideUpAnimation)
    }

    /**
     * The float is first widened to its exact binary value, so 2.675f (stored just below 2.675)
     * rounds HALF_UP to 2.67, not 2.68. NaN or infinity makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    fun roundToTwoDecimals(value: Float): Float {
        return BigDecimal(value.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toFloat()
    }

    /**
     * Example: 37.0 gives 37*9 = 333, /5 = 66.6, +32 = 98.6 (float arithmetic), and one-decimal
     * rounding returns 98.6.
     */
    fun celsiusToFahrenheit(celsius: Float): Float {
        val fahrenheit = (celsius * 9 / 5) + 32
        return roundToOneDecimal(fahrenheit)
    }

    /**
     * HALF_UP applies to the exact binary value, and the result goes back to the nearest float, so
     * the returned value may print with extra digits.
     */
    fun roundToOneDecimal(value: Float): Float {
        return BigDecimal(value.toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toFloat()
    }

    /**
     * Oreo is API level 26.
     */
    fun isOreoOrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * A null context leaves pInfo null, and the final !! then throws NullPointerException.
     */
    fun getAppVersionName(context: Context?): String {
        val pInfo: PackageInfo? = context?.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)

        Timber.v("VigoUtils PackageName = ${pInfo?.packageName} nVersionCode = ${pInfo?.versionCode} versionName = ${pInfo?.versionName} permissions = ${pInfo?.permissions}")
        return pInfo!!.versionName
    }
    
    /**
     * Prefers the case number inside the stored active-case object and reads the plain CASE_NUMBER
     * key only when that is absent. The result is null when neither is stored.
     */
    fun getPatientCaseNumber(): String? {
        var caseNumber: String? = SharedPrefs.get<CaseInititaliseResponse>(AppKeys.ACTIVE_CASE)?.caseNumber
        val cNumber: String? = SharedPrefs.get<String>(AppKeys.CASE_NUMBER)
        if (caseNumber != null) {
            AppLogUtilities.logI("$logTag - patientCaseNumber - $caseNumber and caseNumber - $cNumber")
        } else {
            caseNumber = SharedPrefs.get<String>(AppKeys.CASE_NUMBER)
        }

        return caseNumber
    }

    /**
     * Copies and sorts the full country list on every call, because binarySearch needs the list
     * ordered by the same comparator it searches with. The probe passes the given code as its
     * first constructor argument, with the rest blank or zero. A negative index means no match and
     * yields null.
     */
    fun findCountryByIso(countryIsoCode: String): Country? {
        val list = arrayListOf<Country>().apply { addAll(CountryList.getCountries()) }
        Collections.sort(list, CountryPickerView.CountryNameComparator())
        val country = Country(countryIsoCode, "", "", 0, "")
        val i = Collections.binarySearch(list, country, CountryPickerView.CountryNameComparator())
        return if (i < 0) null else list[i]
    }

    @SuppressLint("PrivateApi")
    fun detectCountry(context: Context): Country? {
        // Order of sources: SIM, network, system property, configuration locale; each later step
        // runs only if the code is still empty.
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryIsoCode: String? = manager.simCountryIso
        if (TextUtils.isEmpty(countryIsoCode)) {
            countryIsoCode = manager.networkCountryIso
            Timber.d("### country code from telephony: $countryIsoCode")
        }

        // Fall back to the CSC country system property
        if (TextUtils.isEmpty(countryIsoCode)) {
            // SystemProperties is hidden, so it is reached by reflection, hence the PrivateApi
            // suppression. Invoke receives the Class as its receiver, which a static method
            // ignores. Any failure is swallowed and leaves the code empty, so the locale step
            // still runs.
            try {
                val systemProperties = context.classLoader.loadClass("android.os.SystemProperties")
                val getMethod = systemProperties.getMethod("get", String::class.java)
                val args = arrayOfNulls<Any>(1)
                args[0] = "ro.csc.countryiso_code"
                countryIsoCode = getMethod.invoke(systemProperties, *args) as String
                Timber.d("### country code from ro.csc.countryiso_code: $countryIsoCode")
            } catch (exception: Exception) {
            }
        }

        if (TextUtils.isEmpty(countryIsoCode)) {
            // The deprecated single-locale field gives the primary locale's country, such as "US";
            // it can be empty for a language-only locale, which leads to null.
            countryIsoCode = context.resources.configuration.locale.country
            Timber.d("### country code from locale: $countryIsoCode")
        }

        return if (TextUtils.isEmpty(countryIsoCode)) null else findCountryByIso(countryIsoCode!!)
    }

    /**
     * Alarm bounds are strings, and the fourth Vitals slot is null. Every call builds a fresh
     * object and passes it to SharedPrefs.put under AppKeys.LOCAL_ALARMS before returning it.
     */
    fun createDefaultAlarms(): LocalAlarms {
        // BP, respiration and temperature bounds are written with one decimal, while SpO2, pulse
        // and heart rate are whole-number strings.
        val sysBpMinMax = MinMax("110.0", "130.0")
        val diaBpMinMax = MinMax("60.0", "90.0")
        val bpMinMax = BPMinMax(sysBpMinMax, diaBpMinMax)
        val bloodPressurrSetting = VitalBPSetting("range", bpMinMax)

        val respirationmMinMax = MinMax("16.0", "18.0")
        val respirationSetting = VitalSetting("range", respirationmMinMax)

        val spo2MinMax = MinMax("95", "100")
        val spo2Setting = VitalSetting("range", spo2MinMax)

        val pulseMinMax = MinMax("60", "100")
        val pulseSetting = VitalSetting("range", pulseMinMax)

        val heartRateMinMax = MinMax("60", "100")
        val heartRateSetting = VitalSetting("range", heartRateMinMax)

        val temperatureMinMax = MinMax("97.0", "99.0")
        val temperatureSetting = VitalSetting("range", temperatureMinMax)
        val ecgSetting = ECGSetting("10")

        // The BP spot-check schedule is empty: flag false, two null time strings, an empty
        // MonitoringTimes list and a null interval.
        val monitoringTimes: String? = null
        val monitoringTimes1: String? = null
        val monitoringTimes2 = ArrayList<MonitoringTimes>()
        val spotCheckIntervalBP: MonitoringFrequencyOld? = null
        val bpSetting = BPSetting(
            false, monitoringTimes, monitoringTimes1,
            monitoringTimes2, spotCheckIntervalBP
        )

        // All arguments are positional, so their order must match the Vitals constructor; heart
        // rate comes after temperature and blood pressure comes last.
        val vitals = Vitals(
            pulseSetting,
            spo2Setting,
            respirationSetting,
            null,
            temperatureSetting,
            heartRateSetting,
            bloodPressurrSetting
        )
        val settings = Settings(bpSetting, ecgSetting)

        val localAlarms = LocalAlarms(vitals, settings, "")
        SharedPrefs.put(AppKeys.LOCAL_ALARMS, localAlarms)
        return localAlarms
    }

    /**
     * A stored COUNTRY_CODE wins. Otherwise the detectors return upper-case display names, not ISO
     * codes, so with no stored code and SIM "in" the result is "INDIA". The ?: return exits with
     * the default only when every source gives null.
     */
    fun getCountryCode(
        context: Context,
        defaultCountryIsoCode: String
    ): String {
        val currIso: String = SharedPrefs.get<String>(AppKeys.COUNTRY_CODE)
            ?: detectSimCountry(context) ?: detectNetworkCountry(context) ?: detectLocaleCountry(context) ?: return defaultCountryIsoCode

        return currIso.toString()
    }

    /**
     * The context is unused, and the version line is a fixed literal, unlike getAppVersionName,
     * which reads the installed package. Locale.US keeps number formatting independent of the
     * device language. Six labelled lines are joined with newlines.
     */
    fun getDeviceInfo(context: Context?): String {
        val versionName = "App version %s".format(Locale.US, "2.10-Release")
        val androidDevice = "Android device %s".format(Locale.US, Build.DEVICE)
        val sdkApiversion = "SDK API Version %s".format(Locale.US, Build.VERSION.SDK_INT)
        val model = "Model %s".format(Locale.US, Build.MODEL)
        val product = "Product %s".format(Locale.US, Build.PRODUCT)
        val manufacturer = "Manufacturer %s".format(Locale.US, Build.MANUFACTURER)

        return "$versionName" +
                "\n${androidDevice}" +
                "\n${sdkApiversion}" +
                "\n${model}" +
                "\n${product}" +
                "\n${manufacturer}"
    }

    /**
     * A null context throws at the !!. requestWindowFeature has to run before setContentView,
     * because Android rejects feature requests once content is set. The dialog is not cancelable,
     * so callers must provide a dismiss path, as showAlert does with its button.
     */
    fun createNoInternetDialog(context: Context?): Dialog {
        val noInternetDialog = Dialog(context!!)
        noInternetDialog.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.fragment_no_internet_connection_dialog)
            // A transparent window background leaves only the layout's own background visible.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return noInternetDialog
    }

    /**
     * The first call per file name reads the asset and stores it, and later calls return the same
     * cached instance.
     */
    fun loadTypeface(
        context: Context,
        fileName: String
    ): Typeface? {
        var typeface = typefaceCache[fileName]
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.resources.assets, fileName)
            typefaceCache[fileName] = typeface
        }
        return typeface
    }

    /**
     * A missing DAO counts as empty; otherwise the result is true only when the row count is
     * exactly zero.
     */
    fun isDatabaseEmpty(): Boolean {
        return if (DaoProvider.ecgDataDao == null) {
            true
        } else {
            if (DaoProvider.ecgDataDao != null) {
                return DaoProvider.ecgDataDao!!.count == 0L
            }
            false
        }
    }

    /**
     * Android 12 (S) restricts starting foreground services from the background, so there the
     * result is false unless the app is in the foreground; below S it is always true.
     */
    fun canRestartService(): Boolean {
        var isServiceRestartPossible = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !ApplicationObserver.isInForeground()) {
            isServiceRestartPossible = false
            Timber.w("isServiceRestartPossible: App is not in the foreground, so do not start the service")
        }
        return isServiceRestartPossible
    }

    /**
     * Matches on the fully qualified class name. Since API 26, getRunningServices reports only the
     * caller's own services, which is enough for checking this app's services.
     */
    fun isServiceRunning(
        context: Context,
        clazz: Class<*>
    ): Boolean {
        val manager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * The analytics event is sent before the monitor is asked to check the sync state.
     */
    fun triggerDataSync() {
        EventsUtils.sendInsightEvent("DataSyncWorkerTriggered")
        EcgPatchDataMonitor.checkDataSyncState()
    }

    /**
     * SharedPrefs keys not listed here, such as COUNTRY_CODE and CASE_NUMBER, are kept. ECG rows
     * are deleted only when the DAO exists, and hsi is set to -1.
     */
    fun resetData() {
        AlertManager.alertedVitals.clear()
        EventsUtils.sendInsightEvent("ResetData")
        SharedPrefs.remove(AppKeys.ACTIVE_CASE)
        SharedPrefs.remove(AppKeys.INITIAL_DEVICES_LIST)
        SharedPrefs.remove(AppKeys.DEVICES_LIST)
        SharedPrefs.remove(AppKeys.UHID)
        SharedPrefs.remove(AppKeys.LOCAL_DEVICE_INFO)
        SharedPrefs.remove(AppKeys.BATTERY_STATUS)
        SharedPrefs.remove(AppKeys.USER_RESPONSE)
        SharedPrefs.remove(AppKeys.PATIENT_RESPONSE)
        SharedPrefs.remove(AppKeys.MEDICAL_DETAILS)
        SharedPrefs.remove(AppKeys.LOCAL_ALARMS)
        DaoProvider.ecgDataDao?.deleteAll()
        LastUpdatedVitals.INSTANCE.hsi = -1
    }

    /**
     * Restart the app by cleaning up the existing one
     */
    fun restartApp(context: Context) {
        // Use an intent to launch the application's main activity
        val intent = Intent(context, SplashScreen::class.java).apply {
            // Add these flags to ensure the intent starts a new task
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Launched through Statics.APP instead of the passed context, and starting an activity
        // from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
        Statics.APP.startActivity(intent)

        // Finish the current activity we are running
        if (context is Activity) {
            // The process then exits with status 0, so nothing after restartApp in the caller
            // runs.
            context.finish()
        }

        // Exit the current process
        Runtime.getRuntime().exit(0)
    }
}
