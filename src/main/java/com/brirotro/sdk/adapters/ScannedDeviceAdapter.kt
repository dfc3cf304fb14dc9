package com.brirotro.sdk.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinerio.models.StatusDevice
import com.brirotro.sdk.callbacks.DeviceClickListener

/**
 * The patches found by the scan, one row per device (its name); a tap hands the device to the
 * listener. The list is the scan screen's own, which it fills in place before notifying.
 */
class ScannedDeviceAdapter(
    private val context: Context,
    private val devices: ArrayList<StatusDevice>,
    private val listener: DeviceClickListener
) : RecyclerView.Adapter<ScannedDeviceAdapter.DeviceViewHolder>() {

    class DeviceViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The size is read live from the scan screen's list, so that screen must notify after every
     * change.
     */
    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val name = TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding is given in pixels, not dp.
            setPadding(24, 24, 24, 24)
        }
        return DeviceViewHolder(name)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position].device
        holder.name.text = device.name
        // The position is read at tap time, so it matches the current list. It is NO_POSITION (-1)
        // while the row is being removed.
        holder.name.setOnClickListener { listener.onDeviceClick(it, holder.bindingAdapterPosition, device) }
    }
}
