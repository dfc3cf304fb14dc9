/*
 * Shows symptoms already logged, each with its text, its formatted date and time joined by a
 * space, and a close button. Pressing close passes the entry's id to the listener, and
 * LogSymptomsFragment deletes that symptom through its view model. Items are read by position at
 * both bind time and click time. The adapter never changes its own list, so removed entries
 * disappear only when a new adapter or list is supplied.
 */
package com.brirotro.sdk.casehome

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.velvinex.life.ViewIds
import com.brinerio.models.Notification
import vigo.life.android.R

class NotificationAdapter(
    val context: Context,
    var notification: List<Notification>,
    val onItemClickListener: LogSymptomsFragment.OnSymptomClickListener
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.selected_log_symptoms_item, parent, false)
        return NotificationViewHolder(view)
    }

    /**
     * The lint check is suppressed because the timestamp text is built by string concatenation
     * instead of a resource.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.symptomNameView.text = notification[position].text
        holder.timeStampView.text = notification[position].formattedNotificationDate + " " +
                notification[position].formattedNotificationTime
        // The close button captures the bound position, and onNotificationClicked reads
        // notification[position] when it is pressed.
        holder.closeButton.setOnClickListener { onNotificationClicked(position, it) }
    }

    private fun onNotificationClicked(position: Int, view: View) {
        onItemClickListener.onSymptomClicked(notification[position].id)
    }

    override fun getItemCount(): Int {
        return notification.size
    }

    /**
     * Looks up the name, timestamp and close views once per row, so they are not searched for
     * again on every bind.
     */
    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val symptomNameView: TextView = view.findViewById(ViewIds.Ids.symptom_name)
        val timeStampView: TextView = view.findViewById(ViewIds.Ids.time_stamp)
        val closeButton: AppCompatButton = view.findViewById(ViewIds.Ids.close)
    }
}
