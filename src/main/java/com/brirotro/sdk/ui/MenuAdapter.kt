/*
 * Binds a fixed list of MenuItem entries to rows inflated from vigo_menu_item, each showing an
 * icon and a label. A tap on a row passes that row's item to the MenuItemClickListener given at
 * construction.
 */
package com.brirotro.sdk.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import vigo.life.android.R

internal class MenuAdapter(private val items: List<MenuItem>,
                           private val listener: MenuItemClickListener) :
    RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * Looks up the three child views once per inflated row, so rebinding does not search again.
     */
    class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = itemView.findViewById(R.id.img_menu_item)
        val title: TextView = itemView.findViewById(R.id.txt_menu_item)
        val divider: View = itemView.findViewById(R.id.view_div_line)
    }

    override fun getItemCount() = items.size

    /**
     * Only the item is forwarded; the tapped view is not passed on.
     */
    private fun onItemClick(it: MenuItem, view: View) {
        listener.onMenuItemClick(it)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val currentItem = items[position]

        holder.icon.setImageResource(currentItem.image)
        holder.title.text = currentItem.text
        // The divider is hidden on every row but keeps its space, since INVISIBLE still takes part
        // in layout.
        holder.divider.visibility = View.INVISIBLE

        // The listener is replaced on each bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener {
            onItemClick(currentItem, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vigo_menu_item, parent, false)

        return MenuViewHolder(view)
    }
}
