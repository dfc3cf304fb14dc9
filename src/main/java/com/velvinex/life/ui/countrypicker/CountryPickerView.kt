/*
 * A country-picker widget that loads the country list, shows it in a RecyclerView, and narrows it
 * as the user types in a search box. Each constructor loads and sorts the full list, inflates the
 * layout, binds child views, wires up search, and builds the adapter, in that order. Filtering
 * refills one shared filtered list that the adapter also holds, then tells the adapter to refresh.
 * Clicks are passed to onCountryPickerListener. A default country is guessed from the SIM, then
 * the network, then the locale.
 */
package com.velvinex.life.ui.countrypicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirotro.sdk.country.CountryAdapter
import com.brirotro.sdk.country.CountryList
import com.brirotro.sdk.listener.CountryClickListener
import com.brirotro.sdk.listener.CountryPickerListener
import java.util.Locale
import timber.log.Timber
import vigo.life.android.R

class CountryPickerView : RelativeLayout {

    private var searchEditText: EditText? = null

    private var rootLayout: LinearLayout? = null

    private var recyclerView: RecyclerView? = null

    var onCountryPickerListener: CountryPickerListener? = null
    private var adapter: CountryAdapter? = null
    private var selectionMode: Int = 0

    private var dialCodeRes: Int = 0

    private var flagRes: Int = 0

    private var flagDrawable: Drawable? = null

    /**
     * Public Java field holding views found by findViewCached, keyed by id.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private var allCountries: List<Country>? = null

    /**
     * The same list instance the adapter receives, so later in-place edits show up after a notify
     * call.
     */
    private var filteredCountries: ArrayList<Country>? = null

    private var searchEnabled = true

    /**
     * Always SORT_NONE here, since the property initializer runs before any constructor body, so
     * the initial sort keeps provider order.
     */
    private var sortOrder: Int = SORT_NONE

    private fun indexOfCountry(iso2: String): Int {
        // indexOfFirst returns -1 when nothing matches, which is coerced to 0. A null list also
        // gives 0, so a miss and the first country look the same.
        return allCountries?.indexOfFirst { it.code.equals(iso2, ignoreCase = true) }?.coerceAtLeast(0) ?: 0
    }

    private fun bindViews(view: View) {

        searchEditText = view.findViewById(R.id.country_code_picker_search)
        recyclerView = view.findViewById(R.id.countries_recycler_view)
        rootLayout = view.findViewById(R.id.rootView)
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun filterCountries(searchQuery: String) {
        // Clears and refills the list in place rather than replacing it, because the adapter keeps
        // a reference to this exact list.
        filteredCountries!!.clear()
        for (country in allCountries!!) {
            // The query matches case-insensitively on the name, or as a plain substring of the
            // dial code. For example, "ger" matches "Germany" and "44" matches any dial code
            // containing 44. An empty query matches every country.
            if (country.name!!.lowercase(Locale.ENGLISH)
                    .contains(searchQuery.lowercase(Locale.ROOT)) || country.dialCode!!.contains(
                    searchQuery
                )
            ) {
                filteredCountries!!.add(country)
            }
        }
        // Re-sorting is needed because filtering copies countries in the order of allCountries.
        sortCountries(filteredCountries!!)
        adapter?.notifyDataSetChanged()
    }

    private fun setupSearch() {
        if (searchEnabled) {
            // Uses !!, so bindViews must have run first. The constructors guarantee this.
            searchEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Nothing to do here
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Nothing to do here
                }

                override fun afterTextChanged(searchQuery: Editable) {
                    filterCountries(searchQuery.toString())
                }
            })
            // Any editor action only hides the soft keyboard. Returning true consumes the action,
            // so the default IME behaviour does not run.
            searchEditText!!.setOnEditorActionListener { view, actionId, event ->
                (searchEditText!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .apply {
                        hideSoftInputFromWindow(
                            searchEditText!!.windowToken,
                            0
                        )
                    }

                true
            }
        } else
            searchEditText!!.visibility = View.GONE
    }

    private fun setupAdapter() {

        // Initially, display all countries
        filteredCountries = arrayListOf<Country>().apply { addAll(allCountries!!) }

        val clickListener = object : CountryClickListener {
            override fun onCountryClick(country: Country?) {
                // Nothing is reset when no listener is set. After a delivered pick, the selection
                // fields return to zero and null.
                onCountryPickerListener?.let {
                    it.onCountryPicked(country)
                    selectionMode = 0
                    dialCodeRes = 0
                    flagRes = 0
                    flagDrawable = null
                }
            }
        }
        // The adapter reads selectionMode once here, so later changes to the field are not passed
        // on.
        adapter = CountryAdapter(context, filteredCountries!!, clickListener, selectionMode)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = adapter


        // Only logged, so detection runs once at setup. A miss shows up as 0 in the log.
        val defaultIndex = indexOfCountry(detectCountryIso(context))
        Timber.v("defaultCountryPosition %s ", defaultIndex)
    }

    /**
     * Names are trimmed of spaces and control characters (everything up to ' ') and compared
     * ignoring case.
     */
    private fun compareByName(src: Country, des: Country): Int =
        src.name!!.trim { it <= ' ' }.compareTo(des.name!!.trim { it <= ' ' }, true)

    private fun compareByCountryCode(src: Country, des: Country): Int =
        src.code!!.trim { it <= ' ' }.compareTo(des.code!!.trim { it <= ' ' }, true)

    /**
     * Dial codes are compared as strings, not numbers, so "44" sorts before "7" because '4' < '7'.
     */
    private fun compareByDialCode(src: Country, des: Country): Int =
        src.dialCode!!.trim { it <= ' ' }.compareTo(des.dialCode!!.trim { it <= ' ' }, true)

    private fun sortCountries(filteredCountries: MutableList<Country>) {
        when (sortOrder) {
            SORT_BY_NAME -> {
                filteredCountries.sortWith { l, r -> compareByName(l, r) }
            }

            SORT_BY_COUNTRY_CODE -> {
                filteredCountries.sortWith { l, r -> compareByCountryCode(l, r) }
            }

            SORT_BY_DIAL_CODE -> {
                filteredCountries.sortWith { l, r -> compareByDialCode(l, r) }
            }

            else -> {}
        }
    }

    constructor(context: Context) : super(context) {
        // Copies the provider's array into a mutable ArrayList so the cast on the next line can
        // sort it in place.
        allCountries = ArrayList(listOf(*CountryList.getCountries()))
        sortCountries(allCountries as MutableList<Country>)
        val view = inflate(context, R.layout.country_picker, this)
        bindViews(view)
        setupSearch()
        setupAdapter()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        allCountries = ArrayList(listOf(*CountryList.getCountries()))
        sortCountries(allCountries as MutableList<Country>)
        val view = inflate(context, R.layout.country_picker, this)
        bindViews(view)
        setupSearch()
        setupAdapter()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        allCountries = ArrayList(listOf(*CountryList.getCountries()))
        sortCountries(allCountries as MutableList<Country>)
        val view = inflate(context, R.layout.country_picker, this)
        bindViews(view)
        setupSearch()
        setupAdapter()
    }

    /**
     * load the default country based on country code
     */
    fun getDefaultCountry(): Country? {
        // Returns null when detection gives no match, including when it finds no country at all.
        val iso = detectCountryIso(context)
        return allCountries?.firstOrNull { it.code.equals(iso, ignoreCase = true) }
    }

    /**
     * detect phone Country from SIM, Network , locale, or empty if none is found
     */
    private fun detectCountryIso(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // 1. SIM country
        val simIso = tm.simCountryIso
        // Each source is accepted only if it is non-null and exactly two characters long.
        // Otherwise the next source is tried.
        if (simIso != null && simIso.length == 2) {
            return simIso.lowercase(Locale.getDefault())
        }

        // 2. Network country
        val networkIso = tm.networkCountryIso
        if (networkIso != null && networkIso.length == 2) {
            return networkIso.lowercase(Locale.getDefault())
        }

        // 3. Locale country
        val locale = context.resources.configuration.locales[0]
        val countryCode = locale.country
        if (!countryCode.isNullOrEmpty() && countryCode.length == 2) {
            return countryCode.lowercase(Locale.getDefault())
        }

        // 4. No country found
        return ""
    }

    companion object {
        // default sorting is to the order in which countries are provided
        const val SORT_NONE: Int = 0

        // sort by country name alphabetically
        const val SORT_BY_NAME: Int = 1

        // sort by country code alphabetically
        const val SORT_BY_COUNTRY_CODE: Int = 2

        // sort by dial code alphabetically
        const val SORT_BY_DIAL_CODE: Int = 3

    }

    /**
     * clear the view Cached using findViewCached.
     */
    fun clearViewCache() {
        // Needed after the view hierarchy changes, since cached entries are never checked again.
        viewCache.clear()
    }

    /**
     * search views on demand and keep a cache of it.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        // Only successful lookups are cached. An id that is absent is searched again on every
        // call.
        if (view == null) {
            view = findViewById(id)
            if (view == null) {
                return null
            }
            viewCache[id] = view
        }

        return view
    }

    /**
     * Orders countries by their code, ignoring case and without trimming, unlike
     * compareByCountryCode.
     */
    class CountryNameComparator : Comparator<Country> {

        override fun compare(country: Country, nextCountry: Country): Int =
            country.code!!.compareTo(nextCountry.code!!, true)
    }
}
