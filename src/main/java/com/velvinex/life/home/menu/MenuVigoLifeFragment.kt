/*
 * Drives the home menu screen: when its view is created it fills a user header, a list of menu
 * entries, a logout button and a version label, and wires their clicks. The entries live in one
 * list shared with the adapter, and buildMenuItems rebuilds that list in place and notifies the
 * adapter, so it must run after the adapter exists. Taps on entries come back through
 * onMenuItemClick, which matches the entry text against string resources and then opens an
 * activity, a dialog fragment or a web dialog, or starts a log upload. A small view cache, cleared
 * when the view is destroyed, serves lookups such as the bottom navigation in onResume.
 */
package com.velvinex.life.home.menu

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvinex.life.pastMonitoring.view.PastMonitoringActivity
import com.velvinex.life.ViewIds
import com.velvinex.life.ui.models.AppEnvironment
import com.velvinex.life.utils.LogUploader
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.AppKeys
import com.brinerio.models.CaseInititaliseResponse
import com.brinerio.models.Customer
import com.brinerio.models.GuestDetails
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.AppPreferences
import com.velvinex.life.home.menu.MenuVigoLifeBinding
import com.brirotro.sdk.ui.ContactUsDialogFragment
import com.brirotro.sdk.ui.MenuAdapter
import com.brirotro.sdk.ui.MenuItem
import com.brirotro.sdk.ui.MenuItemClickListener
import com.brirotro.sdk.ui.ReferFriendDialogFragment
import com.brirotro.sdk.util4.CountryContentProvider
import timber.log.Timber

import java.io.File
import java.io.FileFilter
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

import vigo.life.android.R

/**
 * Passes itself to MenuAdapter as the click listener, so every tap on an entry arrives at
 * onMenuItemClick.
 */
class MenuVigoLifeFragment: Fragment(), MenuItemClickListener {
    /**
     * Prefix added to each log line written by this fragment.
     */
    private val TAG: String? = MenuVigoLifeFragment::class.java.simpleName
    /**
     * Assigned in setupViews. Because buildMenuItems calls notifyDataSetChanged on it, calling
     * buildMenuItems before this is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var customMenuItemAdapter: MenuAdapter
    /**
     * This same list instance is handed to MenuAdapter, so it is cleared and refilled, never
     * replaced; a new list would not reach the adapter.
     */
    private val menuItems: ArrayList<MenuItem> = ArrayList()

    /**
     * Filled in setupViews and only written to the log.
     */
    private var caseNumber: String = ""
    /**
     * Counts taps on the version label. It is a field of the fragment, not of the view binding, so
     * it is not reset when the view is created again while this instance lives.
     */
    private var shareLogsTapCount = 0


    /**
     * Maps view ids to views found by findCachedViewById. It is emptied in onDestroyView.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Assigned in onCreateView and read through getBinding.
     */
    private var binding: MenuVigoLifeBinding? = null

    /**
     * Accepts exactly the files isAppLogFile accepts, for use with directory listings.
     */
    private val logFileFilter: FileFilter = FileFilter { file -> isAppLogFile(file) }

    /**
     * Builds an ACTION_SEND intent that carries the log file uri as a stream attachment, with a
     * fixed recipient, subject and body. The caller has to start it.
     */
    private fun createSendLogsIntent(logUri: Uri): Intent {
        AppLogUtilities.logI(TAG+" contact support send email ")
        return Intent(Intent.ACTION_SEND)
            .apply {
                type = "plain/text"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("developer-support@support.example"))
                putExtra(Intent.EXTRA_STREAM, logUri)
                putExtra(Intent.EXTRA_SUBJECT, "Healthapp application logs.")
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Describe the issue in detail."
                )
            }
    }

    /**
     * The name is lowercased first, so the match ignores case. For example, "LOG_app.TXT" matches,
     * while "log_app.txt.bak" and "applog_1.txt" do not.
     */
    private fun isAppLogFile(file: File): Boolean {
        val fileName = file.name.lowercase(Locale.getDefault())
        return fileName.startsWith("log_")  && fileName.endsWith(".txt")
    }

    /**
     * Throws NullPointerException if it is called before onCreateView assigns binding.
     */
    private fun getBinding(): MenuVigoLifeBinding{
        return binding!!
    }

    private fun setupViews() {
        getBinding().toolbar.findViewById<TextView>(ViewIds.toolbarTitle).setText(R.string.menu)
        caseNumber = CountryContentProvider.getPatientCaseNumber().toString()
        AppLogUtilities.logI(TAG+" caseNumber - "+caseNumber)

        // A stored customer profile wins over guest details. If neither is stored, the name label
        // keeps its layout text.
        val userProfile: Customer? = com.peel.prefs.SharedPrefs.get(AppKeys.CUSTOMER_INFO)
        val guestDetails: GuestDetails? = com.peel.prefs.SharedPrefs.get(AppKeys.GUEST_INFO)
        if (userProfile != null) {
            getBinding().userHeader.findViewById<TextView>(ViewIds.userName).setText(userProfile.firstName +" "+ userProfile.lastName.toString())
        }else if (guestDetails != null){
            getBinding().userHeader.findViewById<TextView>(ViewIds.userName).setText(guestDetails.firstName+" "+guestDetails.lastName)
        }

        // The adapter must exist before buildMenuItems runs on the next lines, because
        // buildMenuItems notifies it.
        customMenuItemAdapter = MenuAdapter(menuItems, this)

        val mLayoutManager = LinearLayoutManager(context)
        getBinding().menuRecyclerView.setLayoutManager(mLayoutManager)
        getBinding().menuRecyclerView.setItemAnimator(DefaultItemAnimator())
        getBinding().menuRecyclerView.setAdapter(customMenuItemAdapter)
        buildMenuItems()

        var activeCase: CaseInititaliseResponse? = com.peel.prefs.SharedPrefs.get(AppKeys.ACTIVE_CASE)

        // Logging out is hidden while a case is being monitored, streamed or synced
        if (activeCase?.isInMonitoringStage() == true || activeCase?.isInLiveStreamingStage() == true || activeCase?.isInDataSYNCStage() == true ){
            getBinding().logoutButton.setVisibility(View.GONE)
        }else{
            getBinding().logoutButton.setVisibility(View.VISIBLE)
        }
        getBinding().logoutButton.setOnClickListener {
            EventsUtils.sendInsightEvent("TappedOnLogout")
            showLogoutDialog()
        }


        // The label reads as the app_version string, then ": ", then the version name from
        // CountryContentProvider.
        val appVersion: String? = context?.resources?.getString(R.string.app_version)
        val deviceInfo: String = CountryContentProvider.getAppVersionName(requireContext())
        val appVersionFinal = appVersion + ": " + deviceInfo
        getBinding().appVersionText.setVisibility(View.VISIBLE)
        getBinding().appVersionText.setText(appVersionFinal)
        // Tapping the version label repeatedly unlocks the share app logs menu item
        getBinding().appVersionText.setOnClickListener {
            // Once the preference is set, later taps do nothing and the counter stops changing.
            val appLogShared = AppPreferences.getShareAppLogs(requireContext())
            if (appLogShared){
                return@setOnClickListener
            }

            // Trace: taps one to five raise the count from 0 to 5. The sixth tap sees 5, stores
            // the preference, shows a toast and rebuilds the menu, so the logs entry appears at
            // once.
            if (shareLogsTapCount == 5) {
                AppLogUtilities.logI("$TAG Enabled share app logs and num of count is $shareLogsTapCount")
                AppPreferences.setShareAppLogs(requireContext(), true)
                Toast.makeText(requireContext(), "Enabled share app logs", Toast.LENGTH_SHORT).show()
                buildMenuItems()
            } else  {
                shareLogsTapCount += 1
                AppLogUtilities.logI("$TAG num of count is $shareLogsTapCount")
            }
        }
    }

    private fun openPastMonitorings() {
        startActivity(Intent(requireActivity(), PastMonitoringActivity::class.java))
    }

    /**
     * Always adds six fixed entries in this order. A seventh entry, for sharing logs, is added
     * only under the condition below.
     */
    private fun buildMenuItems() {
        menuItems.clear()
        var var_menuItemText=resources.getString(R.string.menu_past_monitorings)
        menuItems.add(MenuItem(R.drawable.menu_past_monitioring_icon, var_menuItemText))
        var_menuItemText=resources.getString(R.string.device_management)
        menuItems.add(MenuItem(R.drawable.menu_device_details_icon, var_menuItemText))
        var_menuItemText=resources.getString(R.string.privacy_policy)
        menuItems.add(MenuItem(R.drawable.menu_privacy_poilicy_icon, var_menuItemText))
        var_menuItemText=resources.getString(R.string.terms_and_conditions)
        menuItems.add(MenuItem(R.drawable.menu_terms_and_conditions_icon, var_menuItemText))

        var_menuItemText=resources.getString(R.string.menu_refer_a_friend)
        menuItems.add(MenuItem(R.drawable.menu_refer_a_friend, var_menuItemText))
        var_menuItemText=resources.getString(R.string.contact_us)
        menuItems.add(MenuItem(R.drawable.menu_contact_us_icon, var_menuItemText))

        // The logs entry is added when any AppEnvironment label equals "release" or when the
        // share-logs preference is set. An exception here is logged and the six fixed entries
        // remain.
        try {
            val list = AppEnvironment.values()

            val envs = ArrayList<String>(list.size)
            for (entry in list) {
                envs.add(entry.label)
            }

           if (envs.contains("release") || AppPreferences.getShareAppLogs(requireContext())) {
                val var_share_app_logs=resources.getString(R.string.app_logs)
                menuItems.add(MenuItem(R.drawable.sharelogs_svg, var_share_app_logs))
            }
        } catch (e: Exception) {
            Timber.e(TAG + " buildType and share app logs option " + e.printStackTrace())
            AppLogUtilities.logE(TAG + " buildType and share app logs option " + e.printStackTrace())
        }

        // This runs after the try block, so the adapter is refreshed even when the optional entry
        // could not be added.
        customMenuItemAdapter.notifyDataSetChanged()

    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction before the
     * new one is added to the back stack. show commits that transaction, so repeated taps leave a
     * single instance, and Back pops it.
     */
    private fun showContactUsDialog() {
        AppLogUtilities.logI(TAG+" show contact us dialog ")
        val contactUsDialogFragment =
            ContactUsDialogFragment()
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("contactUsDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        contactUsDialogFragment.show(ft, "contactUsDialog")
    }

    /**
     * Uses the same remove-then-show pattern as showContactUsDialog, under the tag
     * deviceDetailsDialog.
     */
    private fun showDeviceDetailsDialog() {
        AppLogUtilities.logI(TAG+" show device details dialog ")
        val deviceDetailsDialogFragment =
            DeviceDetailsDialogFragment()
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("deviceDetailsDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        deviceDetailsDialogFragment.show(ft, "deviceDetailsDialog")
    }

    /**
     * Uses the same remove-then-show pattern, under the tag confirmationLogoutDialog. It is
     * reached only from the logout button.
     */
    private fun showLogoutDialog() {
        AppLogUtilities.logI(TAG+" show log out confirmation dialog ")
        val logoutConfirmationDialogFragment =
            LogoutConfirmationDialogFragment()
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("confirmationLogoutDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        logoutConfirmationDialogFragment.show(ft, "confirmationLogoutDialog")
    }

    /**
     * Uses the same remove-then-show pattern, under the tag referFriendDialog.
     */
    private fun showReferFriendDialog() {
        AppLogUtilities.logI(TAG+" show refer friend dialog ")
        val referFriendDialogFragment =
            ReferFriendDialogFragment()
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("referFriendDialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        referFriendDialogFragment.show(ft, "referFriendDialog")
    }

    /**
     * type only chooses which analytics event is sent. Any other value sends no event, but the
     * dialog is still shown.
     */
    private fun showWebDialog(title: String, url: String, type: String) {
        if (type == "PrivacyPolicy") {
            EventsUtils.sendEventWithKeyValue("LandedOnPrivacyPolicyScreen","type","Menu")
        }else if (type == "TermsAndConditions"){
            EventsUtils.sendEventWithKeyValue("LandedOnTermsAndConditionsScreen","type","Menu")
        }
        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView: View =
            inflater.inflate(R.layout.terms_condition_dialog, null)
        val dialogButton: Button = dialogView.findViewById<AppCompatButton>(ViewIds.okButton)
        val var_ok_button=context?.resources?.getString(R.string.ok)
        dialogButton.setText(var_ok_button)

        val progressBar: ProgressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        builder.setView(dialogView)
        val webView: WebView = dialogView.findViewById<WebView>(R.id.web_view)
        webView.loadUrl(url)
        webView.getSettings().setJavaScriptEnabled(true)
        // The progress bar is shown until the client below reports that the page has finished.
        progressBar.visibility = View.VISIBLE
        // The bar is shown again each time a page starts loading, including pages reached from
        // links, and hidden when that page finishes.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                if (progressBar.isShown) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url!!)
                return false
            }
        })

        // The dialog is created before the accept button is wired, so the listener can dismiss
        // this instance.
        val alertDialog = builder.create()
        (dialogView.findViewById<View>(R.id.accept) as Button).setOnClickListener { alertDialog.dismiss() }
        val tv_title = dialogView.findViewById<View?>(R.id.title) as TextView
        tv_title.text = title

        alertDialog.show()
    }

    /*********************
     * Life-Cycle Methods *
     * *******************
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,): View {
        // attachToRoot is false because the fragment returns the root view itself and the
        // framework attaches it.
        binding = MenuVigoLifeBinding.inflate(inflater,container,false)
        val  rootView: View = getBinding().root
        EventsUtils.sendInsightEvent("LandedOnMenuScreen")
        // Must run after binding is assigned, since setupViews reaches every view through
        // getBinding.
        setupViews()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The lookup searches only this fragment's own view hierarchy. When no view with that id
        // is found, the result is null and the visibility call is skipped.
        val bottomNavigationView =
            findCachedViewById(ViewIds.bottomNavigation) as BottomNavigationView?
        bottomNavigationView?.setVisibility(View.VISIBLE)
    }

    /**
     * The entry is identified by its text, compared with the same string resources that
     * buildMenuItems used. The first matching branch wins, and text that matches no branch does
     * nothing.
     */
    override fun onMenuItemClick(data: MenuItem) {
        val var_menuItemText=data.text
        Timber.v(TAG + " " + var_menuItemText + " ")

        if (var_menuItemText == context?.resources?.getString(R.string.menu_past_monitorings)) {
            EventsUtils.sendInsightEvent("TappedOnPastMonitoring")
            openPastMonitorings()
        } else if (var_menuItemText == context?.resources?.getString(R.string.device_management)) {
            EventsUtils.sendInsightEvent("TappedOnDeviceManagement")
            showDeviceDetailsDialog()
        } else if (var_menuItemText == context?.resources?.getString(R.string.privacy_policy)) {
            EventsUtils.sendEventWithKeyValue("TappedOnPrivacyPolicy","type","Menu")
            showWebDialog("Privacy Policy","https://cms.healthapp.example/privacy-policy.html","PrivacyPolicy")
            AppLogUtilities.logI(TAG+" show privacy policy dialog ")

        } else if (var_menuItemText == context?.resources?.getString(R.string.terms_and_conditions)) {
            EventsUtils.sendEventWithKeyValue("TappedOnTermsAndConditions","type","Menu")
            showWebDialog("Terms & conditions","https://cms.healthapp.example/terms-and-conditions.html","TermsAndConditions")
            AppLogUtilities.logI(TAG+" show terms condition dialog ")
        } else if (var_menuItemText == context?.resources?.getString(R.string.menu_refer_a_friend)) {
            EventsUtils.sendInsightEvent("TappedOnReferAFriend")
            showReferFriendDialog()
        } else if (var_menuItemText == context?.resources?.getString(R.string.contact_us)) {
            showContactUsDialog()
        }else if (var_menuItemText == context?.resources?.getString(R.string.app_logs)) {
            EventsUtils.sendInsightEvent("TappedOnShareAppLogs")
            AppLogUtilities.logI(
                TAG + " HealthApp app - Device detail info " + CountryContentProvider
                    .getDeviceInfo(context)
            )

            // Device information is written to the app log just before this upload call.
            LogUploader.uploadLogs()
        }

    }

    /**
     * Clearing the cache here keeps views from the destroyed hierarchy from being returned after
     * the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * Hits come from the cache. A miss searches the current root view and caches the result only
     * when a view is found, so a missing id is searched again on every call, and the method
     * returns null when there is no view yet.
     */
    fun findCachedViewById(id: Int): View?{
        var cachedView: View? = viewCache!![id]
        if (cachedView == null) {
            val rootView: View? = getView()
            if (rootView != null) {
                cachedView = rootView.findViewById(id)
                if (cachedView != null) {
                    viewCache!![id] = cachedView
                } else {
                    return null
                }
            } else {
                return null
            }
        }
        return cachedView
    }

}
