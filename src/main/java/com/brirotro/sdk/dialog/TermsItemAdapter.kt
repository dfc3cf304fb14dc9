/*
 * Binds a list of MenuItem entries to rows inflated from terms_conditions_item, each row showing
 * an icon and a text. The adapter keeps the caller's list reference rather than a copy.
 * getItemCount therefore reflects items the caller adds later, once the caller notifies the
 * adapter.
 */
package com.brirotro.sdk.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirotro.sdk.ui.MenuItem
import vigo.life.android.R

class TermsItemAdapter(private val items: List<MenuItem>) : RecyclerView.Adapter<TermsItemAdapter.TermsViewHolder>(){
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the icon and text views once per row, so each rebind reuses them without searching
     * the view tree again.
     */
    class TermsViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById(R.id.img_dot)
        val text: TextView = itemView.findViewById(R.id.txt_item)
    }

    override fun onBindViewHolder(holder: TermsViewHolder, position: Int) {
        val currentItem = items[position]
        holder.icon.setImageResource(currentItem.image)
        holder.text.text = currentItem.text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.terms_conditions_item, parent, false)
        return TermsViewHolder(view)
    }
}
