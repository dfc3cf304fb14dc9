/*
 * Gives Bluetooth screens the device's Bluetooth adapter, fetched once the view exists. It also
 * adds a helper that starts an endless pulsing fade on a view, plus its own view-id cache that is
 * emptied when the view is destroyed.
 */
package com.brirotro.sdk.listener

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

abstract class BluetoothFragment : PermissionFragment() {
    /**
     * Set in onViewCreated, so it is null before that; BluetoothManager.getAdapter also returns
     * null on devices without Bluetooth.
     */
    var bluetoothAdapter: BluetoothAdapter? = null

    private val viewCache5 = mutableMapOf<Int, View>()
    fun fadeInView(imageView: View) {
        // A view that is already visible is left as it is, so calling this again does not restart
        // its pulse.
        if (imageView.visibility == View.VISIBLE) {
            return
        }
        imageView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
        animation.startOffset = 20
        animation.repeatMode = Animation.REVERSE
        // Example: after a 20 ms offset, alpha goes from 0 to 1 in 500 ms and back to 0 in 500 ms,
        // repeating until the animation is cleared.
        animation.repeatCount = Animation.INFINITE
        animation.duration = 500
        imageView.startAnimation(animation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bluetoothManager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        viewCache5.clear()
    }

    override fun findCachedView(id: Int): View? {
        return viewCache5[id] ?: view?.findViewById<View>(id)?.also {
            viewCache5[id] = it
        }
    }

}
