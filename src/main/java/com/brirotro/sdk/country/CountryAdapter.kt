/*
 * Shows each country of a list as a row built in code, not from a layout resource.
 * onCreateViewHolder makes a horizontal LinearLayout, the holder adds the flag, name and dial-code
 * children to it, and onBindViewHolder fills them for the row's position.
 */
package com.brirotro.sdk.country

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirotro.sdk.listener.CountryClickListener
import com.velvinex.life.ui.countrypicker.Country

/**
 * Rows of the country picker: flag, name and dial code; a tap hands the country to the listener.
 * The list is the picker's own filtered list, which it refills in place before notifying.
 */
class CountryAdapter(
    private val context: Context,
    private val countries: List<Country>,
    private val listener: CountryClickListener,
    private val selectionMode: Int
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    class CountryViewHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val flag = ImageView(row.context)
        val name = TextView(row.context)
        val dialCode = TextView(row.context)

        init {
            row.addView(flag, LinearLayout.LayoutParams(64, 64))
            // Zero width with weight 1 gives the name all the width left over, which pushes the
            // dial code to the end of the row.
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(dialCode)
        }
    }

    override fun getItemCount(): Int = countries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val row = LinearLayout(parent.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(16, 16, 16, 16)
        }
        return CountryViewHolder(row)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = countries[position]
        // Resolves the flag first, because the check below reads country.flag after this call.
        country.resolveFlag(context)
        // Holders are reused, so clearing the image when there is no flag keeps a row from showing
        // an earlier country's flag.
        if (country.flag > 0) holder.flag.setImageResource(country.flag) else holder.flag.setImageDrawable(null)
        holder.name.text = country.name
        holder.dialCode.text = country.dialCode
        // The listener is set on each bind, so a reused row reports the country it shows now.
        holder.itemView.setOnClickListener { listener.onCountryClick(country) }
    }
}
