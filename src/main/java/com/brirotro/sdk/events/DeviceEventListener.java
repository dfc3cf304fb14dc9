package com.brirotro.sdk.events;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Receives one int per notification; its meaning is set by the parser that calls it.
 */
public interface DeviceEventListener {

	/**
	 * Called with the value parsed from the received data.
	 *
	 * @param device the Bluetooth device that sent the data.
	 * @param event  the parsed value.
	 */
	void onDeviceEvent(@NonNull final BluetoothDevice device,
					   int event);
}
